/*
 * A card view that inflates the biz_funtion_item layout into itself and exposes setters for its
 * icon, type text, title and background. It also carries an integer type that callers set and
 * read; the view itself never uses it for display.
 */
package com.teltazo.android.ux.biz;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltazo.android.R;

/**
 * 业务图标
 */
@SuppressLint("NewApi")
public class BizCardView extends FrameLayout {

	private ImageView iconView;
	private TextView bizItemTitle;
	private TextView bizItemType;
	private View containner;

	// 业务类型
	private int type = 0;

	private Context mContext;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public BizCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public BizCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * Only this constructor inflates the card layout, so the setters below rely on a card built
	 * through it.
	 */
	public BizCardView(Context mContext) {
		super(mContext);
		this.mContext = mContext;
		buildView();
	}

	private void buildView() {

		// Inflated without a parent and then added as this frame's only child.
		View view = (View) LayoutInflater.from(mContext).inflate(
				R.layout.biz_funtion_item, null);
		iconView = (ImageView) view.findViewById(R.id.biz_item_icon);
		bizItemType = (TextView) view.findViewById(R.id.biz_item_type);
		bizItemTitle = (TextView) view.findViewById(R.id.biz_item_title);
		containner = view.findViewById(R.id.containner);

		addView(view);

	}

	public void setTypeText(String text) {
		bizItemType.setText(text);
	}

	public void setTitle(String text) {
		bizItemTitle.setText(text);
	}

	public void setIcon(int drawableid) {
		iconView.setImageResource(drawableid);
	}
	
	/**
	 * Applies to the inner container view, not to this frame.
	 */
	public void setBackGround(Drawable drawable){
		containner.setBackgroundDrawable(drawable);
	}
}
