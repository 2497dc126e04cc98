/*
 * Renders one page of course content into a vertical play area centered in this layout. The area's
 * width is the view height times PlayerConstant.WIDTH_HEIGHT_RATIO, recomputed on every measure.
 * The host clears the area, then adds a title and paragraphs or an exercise in order;
 * ParagraphParam decodes each paragraph's packed type, which sends it to a text, image or
 * full-page image builder. Margins and indents are fractions of the play-area size, so they are
 * only meaningful after a measure pass. Tapping the view shows or hides the MenuView passed to
 * setMenuView, which must be set before the first tap.
 */
package cc.mstudy.mspfm.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.utils.DesUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

public class PlayView extends RelativeLayout {
	private static final String TAG = "PlayerRootView";
	/**
	 * Holds all page content; it is added in the constructor with MATCH_PARENT params, which
	 * onMeasure then overrides.
	 */
	private LinearLayout playAreaLayout = new LinearLayout(getContext());
	private DesUtils desUtils = new DesUtils("mstudycc");
	private int playerWidth;
	private int playerHeight;
	private int playAreaWidth;

	/**
	 * Prefix joined to each paragraph's file name: local images are read from imageRootPath+name,
	 * encrypted ones from imageRootPath+"/"+name.
	 */
	private String imageRootPath;
	private MenuView menuView;

	public void setImageRootPath(String imageRootPath) {
		this.imageRootPath = imageRootPath;
	}

	public PlayView(Context context) {
		this(context, null);
	}

	public PlayView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public PlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		playAreaLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.addView(playAreaLayout,lp);
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When the menu is hidden, any open skin chooser is closed first so the menu
				// reappears without it; when the menu is shown, a tap closes an open chooser
				// before it hides the menu itself.
				if(!menuView.isShown()){
					Log.i(TAG, "显示菜单");
					if(menuView.isRadioGroupShown()){
						menuView.setRadioGroupVisible(false);
					}
					menuView.setVisibility(View.VISIBLE);
				}else{
					Log.i(TAG, "隐藏菜单");
					if(menuView.isRadioGroupShown()){
						menuView.setRadioGroupVisible(false);
					}else{
						menuView.setVisibility(View.GONE);
					}
				}
			}
		});
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		playerWidth = MeasureSpec.getSize(widthMeasureSpec);
		playerHeight = MeasureSpec.getSize(heightMeasureSpec);
		// The play area keeps a fixed width-to-height ratio based on the full height, whatever
		// width is offered.
		playAreaWidth = (int) (playerHeight * PlayerConstant.WIDTH_HEIGHT_RATIO);
		// The layout params are changed before super.onMeasure so this same pass already measures
		// the play area at the new size.
		playAreaLayout.getLayoutParams().width = playAreaWidth;
		playAreaLayout.getLayoutParams().height = playerHeight;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void clearPlayArealayout() {
		playAreaLayout.removeAllViews();
	}

	/**
	 * 添加当前页的标题
	 * 
	 * @param title
	 */
	public void addTitle(String title) {
		TextView titleView = new TextView(getContext());
		titleView.setText(title);
		titleView.setTextColor(0xff000000);
		titleView.setTextSize(18);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(getTitleViewMarginLeft(), getTitleViewMarginTop(), 0, 0);
		playAreaLayout.addView(titleView, lp);
		// The title view is always added, keeping the top spacing, but the divider line only
		// appears under a non-empty title.
		if (!TextUtils.isEmpty(title)) {
			View view = new View(getContext());
			view.setBackgroundResource(R.drawable.player_title_content_line);
			LinearLayout.LayoutParams lpLine = new LinearLayout.LayoutParams(playAreaWidth,getPX(2));
			lpLine.setMargins(0, getPX(5), 0, getPX(3));
			playAreaLayout.addView(view, lpLine);
		}
	}

	public void addParagraph(CourseParagraph courseParagraph, boolean isLocal) {
		ParagraphParam param = new ParagraphParam(courseParagraph);
		// Type 1 is text, 2 an image placed among other paragraphs and 3 a full-page image; other
		// types add nothing.
		if (param.getType() == 1) {
			addStringParagraph(param);
		} else if (param.getType() == 2) {
			addImageParagraph(param, isLocal);
		} else if (param.getType() == 3) {
			// 整张图片
			addBigImageParagraph(param);
		}
	}

	private void addBigImageParagraph(ParagraphParam param) {
		// 第一步：先清除整个页面
		playAreaLayout.removeAllViews();

		Bitmap bitmap = BitmapFactory.decodeFile(imageRootPath+param.getCnt());
		// A file that fails to decode leaves the page empty.
		if (null != bitmap) {
			ImageView imageView = new ImageView(getContext());
			imageView.setImageBitmap(bitmap);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(playAreaWidth,playerHeight);
			lp.setMargins(0, getPX(5), 0, 0);
			playAreaLayout.addView(imageView, lp);
		}
	}

	private void addImageParagraph(ParagraphParam param, boolean isLocal) {
		Bitmap bitmap = null;
		if (isLocal) {
			// 本地明文图片,和其他段落一起显示在本页
			bitmap = BitmapFactory.decodeFile(imageRootPath+param.getCnt());
		} else {
			try {
				String image = param.getCnt();
				// Encrypted files are stored without the image extension, so "pic/a.png" is opened
				// as imageRootPath + "/pic/a".
				if (image.endsWith(".png") || image.endsWith(".jpg")) {
					image = image.substring(0, image.lastIndexOf('.'));
				}
				InputStream in = new FileInputStream(imageRootPath + "/" + image);
				// A null decrypted stream leaves bitmap null and the paragraph is skipped; any
				// read or decode exception is printed and likewise skips it.
				InputStream decryptFileInputStream = desUtils.getdecryptFileInputStream(in);
				if (decryptFileInputStream != null) {
					bitmap = BitmapFactory.decodeStream(decryptFileInputStream);
					decryptFileInputStream.close();
				}
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (bitmap != null) {
			// Heights are scaled from a 540-pixel-high design to the real height, e.g. a 270-pixel
			// bitmap in a 1080-pixel-high player becomes 540 pixels high; the width always fills
			// the play area.
			int bitmapHeight = (int) ((float) bitmap.getHeight() / 540 * playerHeight);
			ImageView imageView = new ImageView(getContext());
			imageView.setImageBitmap(bitmap);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(playAreaWidth, bitmapHeight);
			lp.setMargins(0, getSP(5), 0, 0);
			playAreaLayout.addView(imageView, lp);
		}
	}

	private void addStringParagraph(ParagraphParam param) {
		// Level 0 is plain text placed by its gravity; other levels get an icon row and
		// indentation.
		if (param.getLevel() == 0) {
			addNormalContent(param);
		} else {
			addLevelContent(param);
		}
	}
	/**
	 * 带有级别的内容，需要增加缩进
	 * @param param
	 */
	private void addLevelContent(ParagraphParam param) {
		// Builds a horizontal row of bullet icon then text; level 1 uses lev1 with an 8-pixel top
		// margin, level 2 uses lev2 with 5 pixels, and other levels get no icon and no top margin.
		LinearLayout parentLayout = new LinearLayout(getContext());
		parentLayout.setOrientation(LinearLayout.HORIZONTAL);
		parentLayout.setGravity(Gravity.TOP);
		param.getGravity();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ImageView imageView = new ImageView(getContext());
		imageView.setPadding(getPX(4), getPX(2), getPX(2), getPX(2));
		int topMargin=0;
		if (param.getLevel() == 1) {
			topMargin=getPX(8);
			imageView.setImageResource(R.drawable.lev1);
		} else if (param.getLevel() == 2) {
			topMargin=getPX(5);
			imageView.setImageResource(R.drawable.lev2);
		}
		// The icon is a square as tall as one line of the paragraph's font, so it lines up with
		// the first text line.
		int imagetHeight = getFontHeight(getSP(param.getFontSize()));
		LinearLayout.LayoutParams imageLP = new LinearLayout.LayoutParams(imagetHeight, imagetHeight);
		imageLP.topMargin = getPX(4);
		int imageRight=getPX(PlayerConstant.ICON_MARGIN);
		// Keeps the 4-pixel top margin just set and adds the gap between icon and text.
		imageLP.setMargins(0, imageLP.topMargin, imageRight, 0);
		parentLayout.addView(imageView, imageLP);
		
		TextView levelContentView = new TextView(getContext());
		levelContentView.setTextSize(param.getFontSize());
		setTextWithColor(levelContentView, param);
		parentLayout.addView(levelContentView);
		int leftMargin=getContentLeftMargin();
		// Level 2 is shifted right by one icon plus its gap, so its icon sits under the text of a
		// level 1 row.
		if(param.getLevel()==2){
			leftMargin+=imageRight+imagetHeight;
		}
		lp.setMargins(leftMargin, topMargin, getContentRightMargin(), 0);
		playAreaLayout.addView(parentLayout, lp);
	}
	/**
	 * 普通内容，不需要缩进，这种就不需要判断层级
	 * @param param
	 */
	private void addNormalContent(ParagraphParam param) {
		TextView tvContent = new TextView(getContext());
		tvContent.setTextSize(param.getFontSize());
		setTextWithColor(tvContent, param);
		int gravity = param.getGravity();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int leftMargin=getContentLeftMargin();
		lp.gravity=Gravity.CENTER_VERTICAL;
		// Gravity 0 aligns left; 1 and 2 indent by one or two bullet widths measured at 16sp and
		// 14sp so the text lines up with level rows; 3 centers; any other value keeps
		// CENTER_VERTICAL.
		if (gravity == 0) {
			lp.gravity=Gravity.LEFT;
		} else if (gravity == 1) {
			leftMargin+=getPX(3)+getFontHeight(getSP(16));
		} else if (gravity == 2) {
			leftMargin+=getSP(3)*2+getFontHeight(getSP(16))+getFontHeight(getSP(14));
		} else if (gravity == 3) {//居中
			lp.gravity=Gravity.CENTER;
		}
		lp.setMargins(leftMargin, getSP(5), getContentRightMargin(), 0);
		playAreaLayout.addView(tvContent, lp);
	}

	/**
	 * 根据字体大小返回字体的高度
	 * @param fontSize
	 * @return
	 */

	public int getFontHeight(float fontSize) {
		Paint paint = new Paint();
		paint.setTextSize(fontSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Line height is the ascent-to-descent distance rounded up, with fontSize given in pixels.
		return (int) Math.ceil(fm.descent - fm.ascent);
	}

	/**
	 * 设置带有颜色的TextView,参数可以支持设置一个，或者多个
	 * 
	 * @param textView
	 * @param param
	 */
	private void setTextWithColor(TextView textView, ParagraphParam param) {
		// Paragraphs with both positions set, or with no explicit color, use the color-type path;
		// only a paragraph with a hex fontColor and a negative position is colored by spans.
		if(param.getStartPos()>=0 && param.getEndPos()>=0 || param.getFontColor()==null){
			setTextViewColor(textView, param.getFontColorType(), param.getCnt(), param.getStartPos(), param.getEndPos());
		}else{
			SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
					param.getCnt());
			textView.setTextColor(0xff000000);
			List<Enhance> enhanceList = param.getEnhanceList();
			// Prefixes an opaque alpha to the six-digit hex color, e.g. "ff0000" becomes
			// 0xffff0000; a string that is not hex throws NumberFormatException.
			int fontColor=Long.valueOf("ff"+param.getFontColor(), 16).intValue();
			if(enhanceList==null){//如果enhanceList是null ，就对整段进行设置颜色
				ForegroundColorSpan fsc = new ForegroundColorSpan(fontColor);
				spannableStringBuilder.setSpan(fsc, 0, param.getCnt().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else{//不为空，就按位置处理颜色
				for (int i = 0; i < enhanceList.size(); i++) {
					Enhance enhance=enhanceList.get(i);
					int itemFontColor=Long.valueOf("ff"+enhance.getColor(), 16).intValue();
					ForegroundColorSpan fsc = new ForegroundColorSpan(itemFontColor);
					// Each Enhance colors its own range of the text; the base color stays black
					// outside those ranges.
					spannableStringBuilder.setSpan(fsc, enhance.getBpos(), enhance.getEpos(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			textView.setText(spannableStringBuilder);
		}
	}

	/**
	 * 设置TextView的颜色
	 *  普通黑色
	 *  错误红色
	 *  正确蓝色
	 *  答案橙色
	 * @param textview
	 * @param colorType
	 * @param content
	 * @param bpos
	 * @param epos
	 */

	private void setTextViewColor(TextView textview,
			int colorType,
			String content, 
			int bpos,
			int epos) {
		SpannableStringBuilder spannerBuilder = new SpannableStringBuilder(content);
		textview.setTextColor(0xff000000);
		Log.i(TAG, "colorType = "+colorType);
		Log.i(TAG, "bops = "+bpos+",epos = "+epos);
		// Clamps the end to the text length and treats bpos -1 as the whole text, e.g. "abc" with
		// bpos -1 is colored from 0 to 3.
		if (epos >= content.length()) {
			epos = content.length();
		}
		
		if (bpos == -1) {
			bpos = 0;
			epos = content.length();
		}
		ForegroundColorSpan fsc = null;
		switch (colorType) {
		case 0: //普通样式
			fsc = new ForegroundColorSpan(0Xff000000|0x00000000);
			break;
		case 1: //ERROR : 红色
			fsc = new ForegroundColorSpan(0Xff000000|0x00ff0000);
			break;
		case 2: //RIGHT : 蓝色
			fsc = new ForegroundColorSpan(0Xff000000|0x000000ff);
			break;
		case 3: //ANSWER : 橙色
			fsc = new ForegroundColorSpan(0Xff000000|0X00fc4c07);
			break;
		default :
			fsc = new ForegroundColorSpan(0Xff000000|0x00000000);
			break;
		}
		spannerBuilder.setSpan(fsc, bpos, epos,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textview.setText(spannerBuilder);
	}
	
	/**
	 * 右侧内容距离右侧的间距,为播放区域的1/9
	 */
	private int getContentRightMargin(){
		// For example an 810-pixel play area gives a 90-pixel right margin.
		return (int)(playAreaWidth*(1/9.f));
	}
	
	/**
	 * 内容左侧的的外边距，当前是播放区域宽度的5/36
	 * 
	 * @return
	 */
	private int getContentLeftMargin() {
		// For example an 810-pixel play area gives (int)112.5, so a 112-pixel left margin.
		return (int) (playAreaWidth * (5 / 36.f));
	}

	/**
	 * 标题View左侧的外边距为playArea的宽度的1/9
	 * 
	 * @return
	 */
	private int getTitleViewMarginLeft() {
		return (int) (playAreaWidth*(1/9.f));
	}

	/**
	 * 标题顶部的外边距,为播放区域的55/540
	 * 
	 * @return
	 */
	private int getTitleViewMarginTop() {
		// For example a 1080-pixel-high player gives a 110-pixel top margin.
		return (int) (playerHeight * (55 / 540.f));
	}

	private int getSP(int sp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,sp, getResources().getDisplayMetrics());
	}
	
	private int getPX(int px){
		// With COMPLEX_UNIT_PX, applyDimension returns the value unchanged, so these are raw
		// pixels, while getSP scales by the display's font density.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,px, getResources().getDisplayMetrics());
	}

	public void playExercise(Exercise exercise) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		int leftMargin = getContentLeftMargin();
		lp.gravity=Gravity.LEFT;
		lp.setMargins(leftMargin, getSP(5), getContentRightMargin(), 0);
		// Etype 0, 1 and 2 inflate choice, fill-in and true/false views below a matching title,
		// all sharing the content margins; any other type adds nothing.
		if (exercise.getEtype() == 0) {//选择题
			addTitle("选择题");
			ExerciseChoiceView exerciseView = (ExerciseChoiceView) LayoutInflater.from(getContext()).inflate(R.layout.exercise_choice_layout, null);
			exerciseView.setExercise(exercise);
			playAreaLayout.addView(exerciseView, lp);
		} else if (exercise.getEtype() == 1) {
			addTitle("填空题");
			ExerciseTiankongView exerciseView = (ExerciseTiankongView) LayoutInflater.from(getContext()).inflate(R.layout.exercise_tiankong_layout, null);
			exerciseView.setExercise(exercise);
			playAreaLayout.addView(exerciseView, lp);
		} else if (exercise.getEtype() == 2) {//判断题
			addTitle("判断题");
			ExercisePanduanView exerciseView = (ExercisePanduanView)LayoutInflater.from(getContext()).inflate(R.layout.exercise_panduan_layout, null);
			exerciseView.setExercise(exercise);
			playAreaLayout.addView(exerciseView, lp);
		}
	}
	
	public void setMenuView(MenuView menuView) {
		this.menuView=menuView;
	}
}
