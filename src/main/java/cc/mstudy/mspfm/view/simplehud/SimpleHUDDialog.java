/*
 * A dialog in the SimpleHUD style whose layout holds an image and a message line. setMessage and
 * setImage look their views up in that layout, so content must already be set, as createDialog
 * does.
 */
package cc.mstudy.mspfm.view.simplehud;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.TextView;

import cc.mstudy.mspfm.R;

/**
 * SimpleHUD显示的对话框：一个图片和一行文字
 */
public class SimpleHUDDialog extends Dialog {

	public SimpleHUDDialog(Context context, int theme) {
		super(context, theme);
	}

	public static SimpleHUDDialog createDialog(Context context) {
		SimpleHUDDialog dialog = new SimpleHUDDialog(context, R.style.SimpleHUD);
		dialog.setContentView(R.layout.simplehud);
		return dialog;
	}

	/**
	 * findViewById returns null before the content view is set, and this cast-and-call then
	 * throws.
	 */
	public void setMessage(String message) {
		((TextView) findViewById(R.id.simplehud_message)).setText(message);
	}

	public void setImage(Context ctx, int resId) {
		((ImageView) findViewById(R.id.simplehud_image)).setImageDrawable(ContextCompat.getDrawable(ctx, resId));
	}
}
