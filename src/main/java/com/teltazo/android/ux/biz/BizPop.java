/*
 * Shows a popup window holding a stack of overlapping business cards, one for each non-null slot
 * of a BizEntityList, plus a detail frame with a list that opens when a card is tapped. The
 * constructor fills a placeholder entity list and four placeholder list rows. showWindow must run
 * first: it inflates the layout, assigns the shared view fields, builds the cards through
 * addCardViews and wires the list through bindPopView. A card tap raises that card with an
 * overshoot slide, and when the slide ends initPopView restyles the frame and getBizCardInfo
 * refills the rows through updateUX. The cancel icon hides the frame and slides the raised card
 * back, with isClick and currentAnimationView letting only one card be raised at a time.
 */
package com.teltazo.android.ux.biz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltazo.android.R;
import com.teltazo.android.app.AppHelper;
import com.teltazo.android.app.TempData;
import com.teltazo.android.app.UtilLog;
import com.teltazo.cloud.vo.biz.BizEntity;
import com.teltazo.cloud.vo.biz.BizEntityList;
import com.teltazo.cloud.vo.pic.HomePicCard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BizPop {

	private static String STATUS = "status";
	private static String RESULT = "result";
	/**
	 * Account key that showWindow passes to getHomePicCardByAcct to find the card whose location
	 * name becomes the popup header.
	 */
	private long homeAcct = 0;

	private Activity inActivity;
	private DisplayMetrics dm;
	/**
	 * Rows of the detail list, each a map with keys title, content, type and detail. The adapter
	 * is built on this same list instance, so every clear or add must be followed by
	 * notifyDataSetChanged. onItemClick parses "type" with Integer.parseInt, so each row needs a
	 * numeric type string.
	 */
	List<HashMap<String, String>> mBizPopItems = new ArrayList<HashMap<String, String>>();
	private LinearLayout layout_innerLayout;
	private PopupWindow popupWindow;

	private ImageView indexCardBottom;

	private LinearLayout biz_items;

	/**
	 * Card that is currently raised; set on a card tap and cleared when the return slide ends, but
	 * only if it is still the same view.
	 */
	private View currentAnimationView;
	private FrameLayout mFrameLayout;
	private ListView bizPopList;
	private ImageView bizPopItemIcon;
	private TextView bizPopItemType;
	private View bizPopItemTitleDeleteIcon;
	private BizPopListAdapter mBizPopListAdapter;
	private View listloadingView;
	private ImageView loadingCircle;
	private TextView tipTextView;
	private View indexloadingView;
	private ImageView[] imageViews;
	/**
	 * Selects the icon and type text that initCardViewIcon puts in the detail header when the
	 * popup opens; the constructor sets it to 4.
	 */
	int bizType = 1;
	/**
	 * Public and static, so one value is shared by every instance; addCardViews overwrites it with
	 * 50 and uses it as the first card's top margin.
	 */
	public static int to_top_offset = 450;
	/**
	 * Pixel position that a raised card's top is slid to, also used as the detail frame's top
	 * margin; addCardViews resets it to half of TempData.banner_height.
	 */
	private int to_offset = 200;
	private int to_Bttonoffset = 30;
	/**
	 * Negative top margin given to every card after the first so it overlaps the card above;
	 * addCardViews sets it to minus half a card height.
	 */
	private int to_top_margin = -200;
	/**
	 * Card top recorded at tap time so the cancel slide can start from the same raised position.
	 */
	private int pri_height = 0;
	/**
	 * Set on the first card tap and reset only by the cancel icon, so further taps are ignored
	 * while a card is raised.
	 */
	private boolean isClick = false;
	private String COMPLAIN = "complain";
	private BizEntityList mTempBizEntityList;
	/**
	 * Subtracted from the detail frame's top margin in initPopView; nothing shown here changes it
	 * from 0.
	 */
	private int currentScrollY = 0;
	private String demoT = "示例";
	private String demoC = "此服务，暂不提供!";

	/**
	 * Fills the broadCost, reseller, forum and touSu slots with placeholder entities of types 1 to
	 * 4 built from demoT and demoC, so showWindow always has four cards to draw.
	 */
	public BizPop(Activity inActivity, DisplayMetrics dm, long curHomeAcct) {
		this.inActivity = inActivity;
		this.dm = dm;
		homeAcct = curHomeAcct;
		mTempBizEntityList = new BizEntityList();

		BizEntity entity = new BizEntity();
		entity.setTitle(demoT + " 1");
		entity.setContent(demoC);
		entity.setType(1);
		mTempBizEntityList.broadCost = entity;

		entity = new BizEntity();
		entity.setTitle(demoT + " 2");
		entity.setContent(demoC);
		entity.setType(2);
		mTempBizEntityList.reseller = entity;

		entity = new BizEntity();
		entity.setTitle(demoT + " 3");
		entity.setContent(demoC);
		entity.setType(3);
		mTempBizEntityList.forum = entity;

		entity = new BizEntity();
		entity.setTitle(demoT + " 4");
		entity.setContent(demoC);
		entity.setType(4);
		mTempBizEntityList.touSu = entity;

		// All four initial rows carry type "4"; only the second row's detail differs.
		HashMap<String, String> temHashMap = new HashMap<String, String>();

		temHashMap.put("title", demoT + " 1");
		temHashMap.put("content", demoC);
		temHashMap.put("type", "4");
		temHashMap.put("detail", demoC);
		mBizPopItems.add(temHashMap);

		temHashMap = new HashMap<String, String>();
		temHashMap.put("title", demoT + " 2");
		temHashMap.put("content", demoC);
		temHashMap.put("type", "4");
		temHashMap.put("detail", demoT + "-2");
		mBizPopItems.add(temHashMap);

		temHashMap = new HashMap<String, String>();
		temHashMap.put("title", demoT + " 3");
		temHashMap.put("content", demoC);
		temHashMap.put("type", "4");
		temHashMap.put("detail", demoC);
		mBizPopItems.add(temHashMap);

		temHashMap = new HashMap<String, String>();
		temHashMap.put("title", demoT + " 4");
		temHashMap.put("content", demoC);
		temHashMap.put("type", "4");
		temHashMap.put("detail", demoC);
		mBizPopItems.add(temHashMap);

		// Makes bindPopView's initCardViewIcon show the type 4 icon and text in the detail header
		// before any card is tapped.
		bizType = 4;

	}

	/**
	 * Builds and shows the popup and returns it to the caller. The window is 80 percent of the
	 * screen width and 70 percent of its height, so a 1080 by 1920 screen gives 864 by 1344
	 * pixels.
	 */
	public PopupWindow showWindow() {
		// 要为popupWindow设置内容
		View popupWindow_view = inActivity.getLayoutInflater().inflate(
				R.layout.biz_index,
				null, false);
		// 设置宽高
		popupWindow = new PopupWindow(inActivity.findViewById(R.id.pager),
				(int) (dm.widthPixels * 0.8), (int) (dm.heightPixels * 0.7),
				true);
		popupWindow.setContentView(popupWindow_view);// 设置要显示的view
		popupWindow.setAnimationStyle(R.style.AnimationRight);// 设置动画
		popupWindow.setFocusable(true);
		// 设置他显示的位置 这里是靠底部显示
		popupWindow.showAtLocation(popupWindow_view, Gravity.BOTTOM, 0, 0);

		// The header text comes from this home card, looked up by homeAcct.
		HomePicCard mCurHomePicCard = AppHelper.getCloudSession().getHomePicCardByAcct(homeAcct);

		ImageView back = (ImageView) popupWindow_view
				.findViewById(R.id.biz_loc_exit);
		back.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				popupWindow.dismiss();

			}
		});


		TextView header = (TextView) popupWindow_view.findViewById(R.id.title);
		header.setText(mCurHomePicCard.getHomeAccount().getLocName());

		LinearLayout operateLayout = (LinearLayout) popupWindow_view
				.findViewById(R.id.operateLayout);
		// Back key-down dismisses the popup; returning false lets the event still reach other
		// handlers.
		operateLayout.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						popupWindow.dismiss();
						break;
					}
				}
				return false;
			}
		});

		indexCardBottom = (ImageView) popupWindow_view.findViewById(R.id.index_card_bottom);
		// The bottom image spans the full screen width and a quarter of its height, anchored
		// bottom centre; a 1920 pixel tall screen gives 480 pixels.
		FrameLayout.LayoutParams diyWH = new FrameLayout.LayoutParams(
				dm.widthPixels, (dm.heightPixels / 4));
		diyWH.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		indexCardBottom.setLayoutParams(diyWH);
		// Integer alpha runs from 0 to 255, so 128 draws the image about half transparent.
		indexCardBottom.setAlpha(128);

		biz_items = (LinearLayout) popupWindow_view.findViewById(R.id.biz_items);

		mFrameLayout = (FrameLayout) popupWindow_view.findViewById(R.id.item);

		// Cards are added before bindPopView runs; both depend on biz_items, mFrameLayout and
		// indexCardBottom being assigned above, and bindPopView looks up the loading view inside
		// mFrameLayout.
		if (mTempBizEntityList != null)
			addCardViews(mTempBizEntityList);

		bindPopView(popupWindow_view);

		return popupWindow;
	}

	public void openWebPage(String title, String webUrl) {
		Intent intent = new Intent();
		intent.putExtra("url", webUrl);
		intent.putExtra("title", title);
	}

	public void updateUI(Integer index, Map<String, ?> map) {
		
	}

	/**
	 * Connects the detail list, the row tap handler, the header views and the cancel icon, then
	 * fills the header from bizType.
	 */
	private void bindPopView(final View root) {
		bizPopList = (ListView) root
				.findViewById(R.id.biz_poplist_messages);
		mBizPopListAdapter = new BizPopListAdapter(inActivity,
				mBizPopItems);
		bizPopList.setAdapter(mBizPopListAdapter);

		// Looked up inside mFrameLayout, so that field must be set before this method runs.
		listloadingView = mFrameLayout.findViewById(R.id.listloadingView);
		bizPopList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				String link = mBizPopItems.get(position).get("detail");
				// Integer.parseInt throws NumberFormatException if a row's type is missing or not
				// numeric.
				int type = Integer.parseInt(mBizPopItems.get(position).get("type"));
				switch (type) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
					break;
				}

			}
		});

		bizPopItemIcon = (ImageView) root
				.findViewById(R.id.biz_pop_item_icon);
		bizPopItemType = (TextView) root
				.findViewById(R.id.biz_pop_item_type);

		bizPopItemTitleDeleteIcon = root
				.findViewById(R.id.biz_pop_cancel_icon);
		// Resets isClick so another card can be tapped, hides the detail frame, and slides the
		// raised card back if it still holds its raise animation.
		bizPopItemTitleDeleteIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isClick = false;
	            mFrameLayout.setVisibility(View.GONE);
				// The raise animation uses fill-after and stays attached to the card until
				// cleared, so a non-null animation means the card is still drawn in its raised
				// spot.
				if (currentAnimationView != null
						&& currentAnimationView.getAnimation() != null) {

					final View cancelView = currentAnimationView;
					// Starts at the raised position and ends at the card's layout position. With a
					// card top of 600 and to_offset 150, the raise moved it up 450, and the start
					// here is -(600 - 150) = -450.
					TranslateAnimation mAnimation = new TranslateAnimation(0,
							0, -(pri_height - to_offset), 0);
					mAnimation.setInterpolator(new OvershootInterpolator());
					mAnimation.setDuration(1000);
					mAnimation.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// Clearing the animation drops the fill-after state, and re-enabling
							// undoes the disable done at raise time. The identity check keeps a
							// card raised in the meantime from being forgotten.
							cancelView.clearAnimation();
							cancelView.setEnabled(true);
							if (currentAnimationView == cancelView)
								currentAnimationView = null;

						}
					});
					currentAnimationView.startAnimation(mAnimation);

				}
			}
		});

		// Reads the bizType field, which the constructor set, rather than any tapped card.
		initCardViewIcon(bizType);

	}

	/**
	 * Applies the biz_index_layout animation to the card container so its children animate in list
	 * order. A delay of 1 is a fraction of each child's animation length, so each child starts one
	 * full child duration after the one before it.
	 */
	private void setIndexLayoutAnimation() {
		LayoutAnimationController animation = AnimationUtils
				.loadLayoutAnimation(inActivity, R.anim.biz_index_layout);
		animation.setOrder(LayoutAnimationController.ORDER_NORMAL);
		animation.setDelay(1);
		biz_items.setLayoutAnimation(animation);
	}

	/**
	 * Adds cards in a fixed slot order: broadCost, reseller, forum, touSu, letter, kuaiDi, daiGou,
	 * paoTui, stamping types 1 to 8. Each card is 80 percent of the screen width and 20 percent of
	 * its height. On a 1920 pixel tall screen that gives height 384 and to_top_margin -192, so
	 * each card after the first covers the lower half of the one above it.
	 */
	private void addCardViews(BizEntityList mTempList) {
		UtilLog.d("addCardViews shoud hight=" + TempData.banner_height);
		// Writes the static field, so every instance sees 50 from now on.
		to_top_offset = 50;
		// For example, a banner height of 300 puts raised cards and the detail frame at 150
		// pixels.
		to_offset = TempData.banner_height / 2;
		int height = (int) (dm.heightPixels * 0.2);
		to_top_margin = -height / 2;
		BizEntity entity = null;
		boolean addCard = false;
		if (mTempList != null) {
			if (mTempList.broadCost != null) {
				UtilLog.d("mTempList.broadCost not null"
						+ mTempList.broadCost.getTitle());
				entity = mTempList.broadCost;
				// Overwrites the entity's type with its slot number, which buildBizCardViews and
				// initPopView switch on.
				entity.setType(1);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						(int) (dm.widthPixels * 0.8), height);
				// Only the container's first child gets the positive offset; every later child
				// overlaps through the negative margin.
				if (biz_items.getChildCount() != 0) {
					params.topMargin = to_top_margin;
				} else {
					params.topMargin = to_top_offset;
				}

				biz_items.addView(buildBizCardViews(entity), params);
				addCard = true;
			}

			if (mTempList.reseller != null) {
				UtilLog.d("mTempList.reseller not null"
						+ mTempList.reseller.getTitle());
				entity = mTempList.reseller;
				entity.setType(2);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						(int) (dm.widthPixels * 0.8), height);
				if (biz_items.getChildCount() != 0) {
					params.topMargin = to_top_margin;
				} else {
					params.topMargin = to_top_offset;
				}
				biz_items.addView(buildBizCardViews(entity), params);
				addCard = true;
			}

			if (mTempList.forum != null) {
				UtilLog.d("mTempList.forum not null"
						+ mTempList.forum.getTitle());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						(int) (dm.widthPixels * 0.8), height);
				if (biz_items.getChildCount() != 0) {
					params.topMargin = to_top_margin;
				} else {
					params.topMargin = to_top_offset;
				}
				entity = mTempList.forum;
				entity.setType(3);
				biz_items.addView(buildBizCardViews(entity), params);
				addCard = true;
			}

			if (mTempList.touSu != null) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						(int) (dm.widthPixels * 0.8), height);
				if (biz_items.getChildCount() != 0) {
					params.topMargin = to_top_margin;
				} else {
					params.topMargin = to_top_offset;
				}
				UtilLog.d("mTempList.touSu not null"
						+ mTempList.touSu.getTitle());
				entity = mTempList.touSu;
				entity.setType(4);
				biz_items.addView(buildBizCardViews(entity), params);
				addCard = true;
			}

			if (mTempList.letter != null) {
				UtilLog.d("mTempList.letter not null"
						+ mTempList.letter.getTitle());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						(int) (dm.widthPixels * 0.8), height);
				if (biz_items.getChildCount() != 0) {
					params.topMargin = to_top_margin;
				} else {
					params.topMargin = to_top_offset;
				}

				entity = mTempList.letter;
				entity.setType(5);
				// The letter card is the only one that also needs a title that is not null and not
				// blank after trimming.
				if ((entity.getTitle() != null)
						&& (!"".equals(entity.getTitle().trim()))) {
					biz_items.addView(buildBizCardViews(entity), params);
					addCard = true;
				}
			}

			if (mTempList.kuaiDi != null) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						(int) (dm.widthPixels * 0.8), height);
				if (biz_items.getChildCount() != 0) {
					params.topMargin = to_top_margin;
				} else {
					params.topMargin = to_top_offset;
				}
				UtilLog.d("mTempList.kuaiDi not null"
						+ mTempList.kuaiDi.getTitle());
				entity = mTempList.kuaiDi;
				entity.setType(6);
				biz_items.addView(buildBizCardViews(entity), params);
				addCard = true;
			}

			if (mTempList.daiGou != null) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						(int) (dm.widthPixels * 0.8),
						(int) (dm.heightPixels * 0.2));
				if (biz_items.getChildCount() != 0) {
					params.topMargin = to_top_margin;
				} else {
					params.topMargin = to_top_offset;
				}
				UtilLog.d("mTempList.daiGou not null"
						+ mTempList.daiGou.getTitle());
				entity = mTempList.daiGou;
				entity.setType(7);
				biz_items.addView(buildBizCardViews(entity), params);
				addCard = true;
			}

			if (mTempList.paoTui != null) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						(int) (dm.widthPixels * 0.8), height);
				UtilLog.d("mTempList.paoTui not null"
						+ mTempList.paoTui.getTitle());
				if (biz_items.getChildCount() != 0) {
					params.topMargin = to_top_margin;
				} else {
					params.topMargin = to_top_offset;
				}
				entity = mTempList.paoTui;
				entity.setType(8);
				biz_items.addView(buildBizCardViews(entity), params);
				addCard = true;
			}

			// When no slot produced a card, a placeholder image 80 percent wide and half the
			// screen tall is centred in the container.
			if (!addCard) {
				// no cards: show the empty-result image instead
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						(int) (dm.widthPixels * 0.8),
						(int) (dm.heightPixels * 0.5));
				params.gravity = Gravity.CENTER;
				params.topMargin = to_top_offset;
				ImageView view = new ImageView(inActivity);
				view.setImageResource(R.drawable.notresult_icon);
				biz_items.addView(view, params);
				// The bottom image is made visible in both branches.
				indexCardBottom.setVisibility(View.VISIBLE);
			} else {
				indexCardBottom.setVisibility(View.VISIBLE);
			}
			biz_items.invalidate();
		}
	}

	/**
	 * Creates a BizCardView with the entity's title, when it is not null, and with type text, icon
	 * and background picked by type. Types outside 1 to 7 leave those unset. The tap listener
	 * raises the card and then opens the detail frame.
	 */
	private View buildBizCardViews(final BizEntity entity) {
		final BizCardView view = new BizCardView(inActivity);

		if (entity.getTitle() != null)
			view.setTitle(entity.getTitle());

		switch (entity.getType()) {
		case 1:
			view.setTypeText(inActivity.getResources().getString(
					R.string.broadcast_note));
			view.setIcon(R.drawable.index_broadcast);
			view.setBackGround(inActivity.getResources().getDrawable(
					R.drawable.setting_shape_box_letter));
			break;
		case 2:
			view.setTypeText(inActivity.getResources().getString(
					R.string.life_note));
			view.setIcon(R.drawable.index_reseller);
			view.setBackGround(inActivity.getResources().getDrawable(
					R.drawable.setting_shape_box_letter));
			break;
		case 3:
			view.setTypeText(inActivity.getResources().getString(
					R.string.forum_note));
			view.setIcon(R.drawable.index_forum);
			view.setBackGround(inActivity.getResources().getDrawable(
					R.drawable.setting_shape_box_letter));
			break;
		case 4:
			view.setTypeText(inActivity.getResources().getString(
					R.string.tousu_note));
			view.setIcon(R.drawable.index_tousu);
			view.setBackGround(inActivity.getResources().getDrawable(
					R.drawable.setting_shape_box_letter));
			break;
		case 5:
			view.setTypeText(inActivity.getResources().getString(
					R.string.letter_note));
			view.setIcon(R.drawable.index_letter);
			view.setBackGround(inActivity.getResources().getDrawable(
					R.drawable.setting_shape_box_letter));
			break;
		case 6:
			view.setTypeText(inActivity.getResources().getString(
					R.string.kuaidi_note));
			view.setIcon(R.drawable.index_kuaidi);
			view.setBackGround(inActivity.getResources().getDrawable(
					R.drawable.setting_shape_box_letter));
			break;
		case 7:
			view.setTypeText(inActivity.getResources().getString(
					R.string.dagou_note));
			view.setIcon(R.drawable.index_daigou);
			view.setBackGround(inActivity.getResources().getDrawable(
					R.drawable.setting_shape_box_letter));
			break;
		}

		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				System.gc();
				System.runFinalization();
				// Only the first tap counts until the cancel icon resets isClick.
				if (!isClick) {
					isClick = true;
					currentAnimationView = view;
					// slide the card up to the top offset, then open the detail list
					int offset = view.getTop() - to_offset;
					pri_height = view.getTop();
					view.clearAnimation();

					TranslateAnimation animation = new TranslateAnimation(0, 0,
							0, 0 - offset);

					animation.setInterpolator(new OvershootInterpolator());
					animation.setDuration(1000);
					animation.restrictDuration(1000);
					// fillAfter keeps the card drawn at its raised spot after the slide. A
					// translate animation moves only the drawing, so the card's layout bounds stay
					// where they were.
					animation.setFillAfter(true);
					animation.setFillEnabled(true);
					animation.setStartTime(System.currentTimeMillis());
					animation.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// The detail frame opens only when the slide finishes, so it appears
							// after the card has reached the top.
							initPopView(entity);

						}
					});
					view.setAnimation(animation);
					view.startAnimation(animation);

					// The card is disabled while raised and is enabled again when the cancel slide
					// ends.
					currentAnimationView.setEnabled(false);
				}
			}
		});
		return view;
	}

	/**
	 * Clears the rows first, so stale entries vanish before loading. It then places the detail
	 * frame at 85 percent width under the raised card, sets a border colour matching the card
	 * type, shows the loading spinner and asks for the card's rows.
	 */
	private void initPopView(BizEntity entity) {

		mBizPopItems.clear();
		mBizPopListAdapter.notifyDataSetChanged();
		FrameLayout.LayoutParams mLayoutParams = (FrameLayout.LayoutParams) new FrameLayout.LayoutParams(
				(int) (dm.widthPixels * 0.85), FrameLayout.LayoutParams.MATCH_PARENT);
		mLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;

		// Lines the frame's top up with the raised card's top; with to_offset 150 and no scroll,
		// the margin is 150.
		mLayoutParams.topMargin = to_offset - currentScrollY;
		
		mLayoutParams.bottomMargin = to_Bttonoffset;
		mFrameLayout.setLayoutParams(mLayoutParams);
		mFrameLayout.setVisibility(View.VISIBLE);
		// The frame's background must be a GradientDrawable or this cast throws
		// ClassCastException.
		GradientDrawable mDrawable = (GradientDrawable) mFrameLayout
				.getBackground();
		// The border is 5 dp converted to pixels by density; density 3 gives a 15 pixel stroke in
		// the colour that getColor picks by type.
		mDrawable.setStroke((int) (dm.density * 5), inActivity.getResources().getColor(getColor(entity.getType())));
		bizPopList.setVisibility(View.VISIBLE);

		switch (entity.getType()) {
		case 1:
			bizPopItemIcon.setImageResource(R.drawable.index_broadcast);
			bizPopItemType.setText(inActivity.getResources().getString(
					R.string.broadcast_note));
			break;
		case 2:
			bizPopItemIcon.setImageResource(R.drawable.index_reseller);
			bizPopItemType.setText(inActivity.getResources().getString(
					R.string.life_note));
			break;
		case 3:
			bizPopItemIcon.setImageResource(R.drawable.index_forum);
			bizPopItemType.setText(inActivity.getResources().getString(
					R.string.forum_note));
			break;
		case 4:
			bizPopItemIcon.setImageResource(R.drawable.index_tousu);
			bizPopItemType.setText(inActivity.getResources().getString(
					R.string.tousu_note));
			break;
		case 5:
			bizPopItemIcon.setImageResource(R.drawable.index_letter);
			bizPopItemType.setText(inActivity.getResources().getString(
					R.string.letter_note));
			break;
		case 6:
			bizPopItemIcon.setImageResource(R.drawable.index_kuaidi);
			bizPopItemType.setText(inActivity.getResources().getString(
					R.string.kuaidi_note));
			break;
		case 7:
			bizPopItemIcon.setImageResource(R.drawable.index_daigou);
			bizPopItemType.setText(inActivity.getResources().getString(
					R.string.dagou_note));
			break;
		}

		// updateUX runs in the same call through getBizCardInfo and hides this view again for
		// types 1 to 4, so the spinner stays up only for other types.
		listloadingView.setVisibility(View.VISIBLE);
		ImageView loadingCircle = (ImageView) listloadingView
				.findViewById(R.id.loadingCircle);
		TextView tipTextView = (TextView) listloadingView
				.findViewById(R.id.tipTextView);

		showLoadingView(
				inActivity,
				(ImageView) loadingCircle,
				tipTextView,
				inActivity.getResources().getString(
						R.string.isLoading));
		getBizCardInfo(entity);
	}

	/**
	 * Starts the rotate animation on the given image and shows the message in the given text view;
	 * it uses only its arguments and the context.
	 */
	public void showLoadingView(Context context, ImageView loadingImage,
			TextView text, String message) {
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				context, R.anim.rotate);
		loadingImage.startAnimation(hyperspaceJumpAnimation);
		text.setText(message);
	}

	/**
	 * Passes the entity's type to updateUX, which fills the rows right away with no request or
	 * callback in between.
	 */
	private void getBizCardInfo(BizEntity entity) {
		updateUX(entity.getType());
	}

	/**
	 * For index 1 to 4 it hides the loading view and replaces all rows with one row whose title,
	 * content and detail are demoT followed by "-" and the index, with that index as its type.
	 * Other indices change nothing. A null index throws NullPointerException when the switch
	 * unboxes it.
	 */
	public void updateUX(Integer index) {
		HashMap<String, String> temHashMap = null;
		switch (index) {
		case 1:

			listloadingView.clearAnimation();
			listloadingView.setVisibility(View.GONE);
			mBizPopItems.clear();

			temHashMap = new HashMap<String, String>();
			temHashMap.put("title", demoT + "-1");
			temHashMap.put("content", demoT + "-1");
			temHashMap.put("type", "1");
			temHashMap.put("detail", demoT + "-1");
			mBizPopItems.add(temHashMap);

			mBizPopListAdapter.notifyDataSetChanged();
			break;
		case 2:

			listloadingView.clearAnimation();
			listloadingView.setVisibility(View.GONE);
			mBizPopItems.clear();

			temHashMap = new HashMap<String, String>();
			temHashMap.put("title", demoT + "-2");
			temHashMap.put("content", demoT + "-2");
			temHashMap.put("type", "2");
			temHashMap.put("detail", demoT + "-2");
			mBizPopItems.add(temHashMap);

			mBizPopListAdapter.notifyDataSetChanged();
			break;
		case 3:

			listloadingView.clearAnimation();
			listloadingView.setVisibility(View.GONE);
			mBizPopItems.clear();

			temHashMap = new HashMap<String, String>();
			temHashMap.put("title", demoT + "-3");
			temHashMap.put("content", demoT + "-3");
			temHashMap.put("type", "3");
			temHashMap.put("detail", demoT + "-3");
			mBizPopItems.add(temHashMap);

			mBizPopListAdapter.notifyDataSetChanged();
			break;
		case 4:

			listloadingView.clearAnimation();
			listloadingView.setVisibility(View.GONE);
			mBizPopItems.clear();

			temHashMap = new HashMap<String, String>();
			temHashMap.put("title", demoT + "-4");
			temHashMap.put("content", demoT + "-4");
			temHashMap.put("type", "4");
			temHashMap.put("detail", demoT + "-4");
			mBizPopItems.add(temHashMap);

			mBizPopListAdapter.notifyDataSetChanged();
			break;

		}

	}

	/**
	 * Same icon and text mapping as initPopView, driven by the bizType argument; values outside 1
	 * to 7 leave the header unchanged.
	 */
	private void initCardViewIcon(int bizType) {
		switch (bizType) {
		case 1:
			bizPopItemIcon.setImageResource(R.drawable.index_broadcast);
			bizPopItemType.setText(inActivity.getResources().getString(
					R.string.broadcast_note));
			break;
		case 2:
			bizPopItemIcon.setImageResource(R.drawable.index_reseller);
			bizPopItemType.setText(inActivity.getResources().getString(
					R.string.life_note));
			break;
		case 3:
			bizPopItemIcon.setImageResource(R.drawable.index_forum);
			bizPopItemType.setText(inActivity.getResources().getString(
					R.string.forum_note));
			break;
		case 4:
			bizPopItemIcon.setImageResource(R.drawable.index_tousu);
			bizPopItemType.setText(inActivity.getResources().getString(
					R.string.tousu_note));
			break;
		case 5:
			bizPopItemIcon.setImageResource(R.drawable.index_letter);
			bizPopItemType.setText(inActivity.getResources().getString(
					R.string.letter_note));
			break;
		case 6:
			bizPopItemIcon.setImageResource(R.drawable.index_kuaidi);
			bizPopItemType.setText(inActivity.getResources().getString(
					R.string.kuaidi_note));
			break;
		case 7:
			bizPopItemIcon.setImageResource(R.drawable.index_daigou);
			bizPopItemType.setText(inActivity.getResources().getString(
					R.string.dagou_note));
			break;
		}

	}

	/**
	 * Maps types 1 to 5 to card colour resource ids and returns -1 for any other type; initPopView
	 * passes the result to Resources.getColor.
	 */
	private int getColor(int bizType) {
		int color = -1;
		switch (bizType) {
		case 1:
			color = R.color.cardBroadcastColor;
			break;
		case 2:
			color = R.color.cardLifeAroundColor;
			break;
		case 3:
			color = R.color.cardForumColor;
			break;
		case 4:
			color = R.color.cardTousuColor;
			break;
		case 5:
			color = R.color.cardPrivateLetterColor;
			break;
		}
		return color;
	}

}
