/*
 * Serializable message record. It holds sender, receiver, title, content and time as text, plus a
 * type that marks a message as personal, own or system, and a public read flag. Setting the type
 * to system also replaces the sender name, so the order of setter calls decides which name is
 * kept.
 */
package cc.mstudy.mspfm.model;

import java.io.Serializable;

public class MessageInform implements Serializable {

    private static final long serialVersionUID = 1L;

    private int mMessageId;
    private int mSenderId;
    private int mReceiverId;
    private String mUserName;
    private String mTitle;
    private String mContent;
    private String mDatetime;
    private int mType;
    /**
     * Public field with no accessor. It is meant to hold READED (1) or UNREAD (0), and it defaults
     * to 0, which is UNREAD.
     */
    public int isRead;

    public static final int TYPE_PERSONAL = 1;
    public static final int TYPE_MYSELF = 2;
    public static final int TYPE_SYSTEM = 0;

    /**
     * Read-state values for isRead. They are separate from the TYPE_ constants even though both
     * sets use 0 and 1.
     */
    public static final int READED = 1;
    public static final int UNREAD = 0;

    public MessageInform() {
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public int getMessageId() {
        return mMessageId;
    }

    public void setMessageId(int messageId) {
        mMessageId = messageId;
    }

    public int getSenderId() {
        return mSenderId;
    }

    public void setSenderId(int senderId) {
        mSenderId = senderId;
    }

    public int getReceiverId() {
        return mReceiverId;
    }

    public void setReceiverId(int receiverId) {
        mReceiverId = receiverId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public String getDatetime() {
        return mDatetime;
    }

    public void setDatetime(String datetime) {
        mDatetime = datetime;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        // A type of 0 (TYPE_SYSTEM) overwrites mUserName with a fixed administrator label. A name
        // set before this call is lost, and a setUserName call afterwards replaces the label
        // again.
        mType = type;
        if (mType == TYPE_SYSTEM) {
            setUserName("系统管理员");
        }
    }
}
