/*
 * Renders one tab as an icon with a title, inflated from a layout and configured from custom XML
 * attributes. It keeps a normal and a selected icon and title color, and setSelected switches
 * between the two pairs.
 */
package cc.mstudy.mspfm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.mstudy.mspfm.R;

public class TabbarItem extends LinearLayout {

	private ImageView imageView;
	private TextView textView;
	
	private Drawable selectedDrawable;
	private Drawable normalDrawable;
	private int selectedColor;
	private int normalColor;
	private String title;
	public TabbarItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(getContext(), R.layout.tabbar_item_layout, this);
		imageView = (ImageView) findViewById(R.id.id_imageview);
		textView = (TextView) findViewById(R.id.id_textview);
		textView.setTextSize(12);
		TypedArray ta = getResources().obtainAttributes(attrs,R.styleable.TabbarItem);
		selectedDrawable = ta.getDrawable(R.styleable.TabbarItem_selectedImage);
		normalDrawable = ta.getDrawable(R.styleable.TabbarItem_normalImage);
		// A missing color attribute falls back to 0, which is fully transparent.
		selectedColor = ta.getColor(R.styleable.TabbarItem_selectedTitleColor,0);
		normalColor = ta.getColor(R.styleable.TabbarItem_normalTitleColor,0);
		title=ta.getString(R.styleable.TabbarItem_title);
		// Every tab starts with the normal look until setSelected is called.
		imageView.setImageDrawable(normalDrawable);
		textView.setTextColor(normalColor);
		textView.setText(title);
		// The TypedArray is recycled once all attributes have been read.
		ta.recycle();
	}

	@Override
	public void setSelected(boolean selected) {
		// The base selected state is updated first, then the icon and title color are swapped to
		// match it.
		super.setSelected(selected);
		imageView.setImageDrawable(selected ? selectedDrawable : normalDrawable);
		textView.setTextColor(selected ? selectedColor : normalColor);
	}
	public String getTitle() {
		return title;
	}
}
