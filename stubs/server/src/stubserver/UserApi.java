/*
 * Part of the backend stand-in (see StubServer): the account endpoints. Users live in
 * data "users" (account, MD5 password, the fields the app's User reads; "qq_openid" for QQ
 * users); uploaded photos in data "photos" (path -> Base64), feedback in data "suggestions".
 * The SMS service is outside: getSMS.do "sends" its code by printing it to stdout.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.imageio.ImageIO;

public class UserApi {
    /** The last code the SMS service sent: what a user would read on the phone. */
    public static volatile String lastSmsCode;
    /** Codes the app reads: 0 done, 10002 server problem, 20101 no such user, 20102 wrong password. */
    private static final int OK = 0, FAILED = 10002, NO_USER = 20101, WRONG_PASS = 20102;
    private static final String PHOTO_DIR = "upload/photo/";
    /** The keys of the app's User (model/User), the only ones a user reply carries. */
    private static final String[] USER_KEYS = {"user_id", "user_name", "photo_url", "user_company",
            "user_department", "user_company_type", "user_phone", "user_gold", "user_level"};
    private static final SecureRandom RANDOM = new SecureRandom();
    private static byte[] placeholderPhoto;

    static void register(StubServer server) {
        // SMS code. Registration form: account, type ("1") -> error_code, account, type, code
        // (1 sent, -1 account exists, -2 bad account). Orphan form: phoneNum -> error_code
        // (1 sent, -1 empty, -2 bad format, -3 registered).
        server.route("mobile/user/getSMS.do", request -> {
            JsonObject reply = new JsonObject();
            String phoneNum = request.param("phoneNum");
            if (phoneNum != null || request.param("account") == null) {
                int code = isEmpty(phoneNum) ? -1 : !isTel(phoneNum) ? -2 : findUser(server, "account", phoneNum) != null ? -3 : 1;
                if (code == 1) {
                    sendSms(phoneNum);
                }
                reply.addProperty("error_code", code);
                return reply;
            }
            String account = request.param("account");
            int type = request.intParam("type", 1);
            int code = !isTel(account) ? -2 : findUser(server, "account", account) != null ? -1 : 1;
            reply.addProperty("error_code", code);
            if (code == 1) {
                reply.addProperty("account", account);
                reply.addProperty("type", type);
                reply.addProperty("code", sendSms(account));
            }
            return reply;
        });

        // Register: user_name (the phone), user_pass (MD5), register_type, promoter_code (optional)
        // -> registerst: the new user's id, -1 the account exists, -2 missing account or password.
        server.route("user/userRegister.do", request -> {
            JsonObject reply = new JsonObject();
            String account = request.param("user_name");
            String pass = request.param("user_pass");
            if (isEmpty(account) || isEmpty(pass)) {
                reply.addProperty("registerst", -2);
            } else if (findUser(server, "account", account) != null) {
                reply.addProperty("registerst", -1);
            } else {
                JsonObject user = newUser(server, account);
                user.addProperty("password", pass);
                user.addProperty("user_phone", account);
                if (!isEmpty(request.param("promoter_code"))) {
                    user.addProperty("promoter_code", request.param("promoter_code"));
                }
                reply.addProperty("registerst", user.get("user_id").getAsInt());
            }
            return reply;
        });

        // Login: user_name (account), user_pass (MD5) -> the user, or error_code (no user_id).
        server.route("mobile/mlogin.do", request -> {
            JsonObject user = findUser(server, "account", request.param("user_name"));
            if (user == null) {
                return error(NO_USER);
            }
            if (!user.get("password").getAsString().equalsIgnoreCase(String.valueOf(request.param("user_pass")))) {
                return error(WRONG_PASS);
            }
            return userReply(user);
        });

        // QQ login, after the QQ sign-in: openid, nickname -> the user kept for this openid,
        // made on the first sign-in with the QQ nickname.
        server.route("QqLogin/afterMLogin.do", request -> {
            String openid = request.param("openid");
            if (isEmpty(openid)) {
                return error(FAILED);
            }
            JsonObject user = findUser(server, "qq_openid", openid);
            if (user == null) {
                user = newUser(server, null);
                user.addProperty("qq_openid", openid);
                if (!isEmpty(request.param("nickname"))) {
                    user.addProperty("user_name", request.param("nickname"));
                }
            }
            return userReply(user);
        });

        // Change password: user_id, oldpass (MD5), user_pass (new, MD5) -> error_code.
        server.route("mobile/updatePass.do", request -> {
            JsonObject user = findUser(server, request.intParam("user_id", -1));
            if (user == null) {
                return error(NO_USER);
            }
            if (!user.has("password") || !user.get("password").getAsString().equalsIgnoreCase(String.valueOf(request.param("oldpass")))) {
                return error(WRONG_PASS);
            }
            if (isEmpty(request.param("user_pass"))) {
                return error(FAILED);
            }
            user.addProperty("password", request.param("user_pass"));
            return error(OK);
        });

        // Nickname: user_id, user_name -> error_code.
        server.route("mobile/updateUserName.do", request -> {
            JsonObject user = findUser(server, request.intParam("user_id", -1));
            if (user == null) {
                return error(NO_USER);
            }
            if (isEmpty(request.param("user_name"))) {
                return error(FAILED);
            }
            user.addProperty("user_name", request.param("user_name"));
            return error(OK);
        });

        // Organisation: user_id, user_company, user_department, user_company_type (1 school,
        // 2 company) -> error_code.
        server.route("mobile/updateCompany.do", request -> {
            JsonObject user = findUser(server, request.intParam("user_id", -1));
            if (user == null) {
                return error(NO_USER);
            }
            int type = request.intParam("user_company_type", -1);
            if (type != 1 && type != 2) {
                return error(FAILED);
            }
            user.addProperty("user_company", nonNull(request.param("user_company")));
            user.addProperty("user_department", nonNull(request.param("user_department")));
            user.addProperty("user_company_type", type);
            return error(OK);
        });

        // Photo upload, multipart: imgFile (the image), user_id -> the new photo's relative path
        // as the plain body; HTTP 400 when the user or the file is missing.
        server.route("userinfo/uploadImgphone.do", request -> {
            JsonObject user = findUser(server, request.intParam("user_id", -1));
            byte[] image = request.files.get("imgFile");
            if (user == null || image == null || image.length == 0) {
                StubServer.send(request.exchange, 400, "text/plain; charset=utf-8", "upload refused".getBytes("UTF-8"));
                return null;
            }
            JsonObject photos = objectOf(server, "photos");
            // a new path for each upload, so that no cache shows the old photo under it
            String path = PHOTO_DIR + user.get("user_id").getAsInt() + "_" + (photos.size() + 1) + ".jpg";
            photos.addProperty(path, Base64.getEncoder().encodeToString(image));
            user.addProperty("photo_url", path);
            return path;
        });

        // The photos: an uploaded one as it came; a user's photo path with nothing uploaded yet
        // (the seed user's, a new user's) gets a placeholder image.
        server.route(PHOTO_DIR, request -> {
            String path = request.exchange.getRequestURI().getPath().substring(1);
            JsonObject photos = objectOf(server, "photos");
            if (photos.has(path)) {
                StubServer.send(request.exchange, 200, "image/jpeg", Base64.getDecoder().decode(photos.get(path).getAsString()));
            } else if (findUser(server, "photo_url", path) != null) {
                StubServer.send(request.exchange, 200, "image/png", placeholderPhoto());
            } else {
                StubServer.send(request.exchange, 404, "text/plain; charset=utf-8", ("no such photo: " + path).getBytes("UTF-8"));
            }
            return null;
        });

        // Feedback: type, userId (-1 for a guest), content, contact -> error_code; kept in
        // data "suggestions".
        server.route("mobile/insertSuggestion.do", request -> {
            int userId = request.intParam("userId", -1);
            if (userId != -1 && findUser(server, userId) == null) {
                return error(NO_USER);
            }
            if (isEmpty(request.param("content")) || isEmpty(request.param("contact"))) {
                return error(FAILED);
            }
            JsonObject suggestion = new JsonObject();
            suggestion.addProperty("type", request.intParam("type", 1));
            suggestion.addProperty("userId", userId);
            suggestion.addProperty("content", request.param("content"));
            suggestion.addProperty("contact", request.param("contact"));
            suggestion.addProperty("time", System.currentTimeMillis());
            arrayOf(server, "suggestions").add(suggestion);
            return error(OK);
        });
    }

    /** The SMS service: prints the new 6-digit code it would send, and returns it. */
    private static String sendSms(String phone) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        System.out.println("[SMS] to " + phone + ": 验证码 " + code);
        lastSmsCode = code;
        return code;
    }

    private static JsonObject newUser(StubServer server, String account) {
        JsonArray users = arrayOf(server, "users");
        int id = 0;
        for (JsonElement element : users) {
            id = Math.max(id, element.getAsJsonObject().get("user_id").getAsInt());
        }
        id++;
        JsonObject user = new JsonObject();
        user.addProperty("user_id", id);
        if (account != null) {
            user.addProperty("account", account);
        }
        user.addProperty("user_name", account != null ? account : "用户" + id);
        user.addProperty("photo_url", PHOTO_DIR + id + ".jpg");
        user.addProperty("user_company", "");
        user.addProperty("user_department", "");
        user.addProperty("user_company_type", 1);
        user.addProperty("user_phone", "");
        user.addProperty("user_gold", 0);
        user.addProperty("user_level", 1);
        users.add(user);
        return user;
    }

    private static JsonObject userReply(JsonObject user) {
        JsonObject reply = new JsonObject();
        for (String key : USER_KEYS) {
            if (user.has(key)) {
                reply.add(key, user.get(key));
            }
        }
        return reply;
    }

    private static JsonObject error(int code) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error_code", code);
        return reply;
    }

    private static JsonObject findUser(StubServer server, int userId) {
        for (JsonElement element : arrayOf(server, "users")) {
            if (element.getAsJsonObject().get("user_id").getAsInt() == userId) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject findUser(StubServer server, String key, String value) {
        if (value == null) {
            return null;
        }
        for (JsonElement element : arrayOf(server, "users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.has(key) && value.equals(user.get(key).getAsString())) {
                return user;
            }
        }
        return null;
    }

    private static JsonArray arrayOf(StubServer server, String key) {
        if (!server.data.has(key)) {
            server.data.add(key, new JsonArray());
        }
        return server.data.getAsJsonArray(key);
    }

    private static JsonObject objectOf(StubServer server, String key) {
        if (!server.data.has(key)) {
            server.data.add(key, new JsonObject());
        }
        return server.data.getAsJsonObject(key);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private static boolean isTel(String s) {
        return s != null && s.matches("1[0-9]{10}");
    }

    /** A plain solid-colour square, 96x96, for a photo nobody uploaded. */
    private static synchronized byte[] placeholderPhoto() throws IOException {
        if (placeholderPhoto == null) {
            BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(0x90CAF9));
            g.fillRect(0, 0, 96, 96);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            placeholderPhoto = out.toByteArray();
        }
        return placeholderPhoto;
    }
}
