/*
 * Shows the photo home screen, built entirely from the shared cloud session: the user's own home
 * card, then today's and this month's cards from other homes, each with a photo strip, a summary
 * line and voice, video and folder buttons. A pull-down gesture first checks the network, then
 * either reloads the local cache or starts a background thread that pulls photo information from
 * the server. The thread posts its outcome to a handler on the UI thread, which reloads the
 * session cache and rebuilds all three card sections. Large-photo and guide viewers get their
 * images through the static TempData.photoHolderList, which must be set before the viewer activity
 * starts.
 */
package com.teltazo.android.ux.photo;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltazo.android.R;
import com.teltazo.android.app.AppHelper;
import com.teltazo.android.app.FamilyFragment;
import com.teltazo.android.app.NetworkChangeReceiver;
import com.teltazo.android.app.PreferencesData;
import com.teltazo.android.app.TempData;
import com.teltazo.android.app.Utilities;
import com.teltazo.android.providers.downloads.ui.DownloadList;
import com.teltazo.android.service.cache.PicCache;
import com.teltazo.android.service.photo.PhotoHolder;
import com.teltazo.android.service.sync.CloudPullPhoto;
import com.teltazo.android.service.sync.SyncPingUtils;
import com.teltazo.android.service.volley.CloudImageManager;
import com.teltazo.android.service.volley.CloudImageView;
import com.teltazo.android.service.ws.URIs;
import com.teltazo.android.ux.FamilyPlusActivity;
import com.teltazo.android.ux.MsgDisplayPop;
import com.teltazo.android.ux.VoicePlayPop;
import com.teltazo.android.ux.biz.BizPop;
import com.teltazo.android.ux.contact.ContactHomePop;
import com.teltazo.android.ux.photo.cart.CartManager;
import com.teltazo.android.ux.photo.cart.UploadCartActivity;
import com.teltazo.android.ux.video.VideoDownloaderMo;
import com.teltazo.cloud.CloudSession;
import com.teltazo.cloud.security.AuthorizationChecker;
import com.teltazo.cloud.vo.VoFormat;
import com.teltazo.cloud.vo.family.HomeAccount;
import com.teltazo.cloud.vo.pic.HomeCloudFile;
import com.teltazo.cloud.vo.pic.HomePicCard;
import com.teltazo.cloud.vo.pic.PicCartDetail;
import com.teltazo.cloud.vo.pic.PicCartHeader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Every update method reads its data from AppHelper.getCloudSession() on each call, so the screen
 * reflects whatever the session holds when it is redrawn.
 */
public class PhotoIndexFragment extends FamilyFragment {
    
    private static final String TAG = "PhotoIndexFragment";

    /**
     * Root view, null until onCreateView runs; each view-updating method returns early while it is
     * null, so calls from outside before inflation do nothing.
     */
    View mMainView;

    /**
     * Holds the most recent contact popup opened by showContactHome; each new one replaces the
     * reference to the previous one.
     */
    public PopupWindow popupWindow;
    /**
     * Screen metrics handed to every popup; it stays null when onCreate returned early because the
     * session was not ready.
     */
    public DisplayMetrics dm;

    private static final int FP = LinearLayout.LayoutParams.FILL_PARENT;
    private static final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
    /**
     * Null when onCreateView returned early on a session that was not ready, so refresh and
     * network code assume the full view was built.
     */
    PullToRefreshScrollView mPullRefreshScrollView;
    ScrollView mScrollView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a ready session the metrics are not measured, and later popups receive a null
        // dm.
        if (!(AppHelper.getCloudSession().isSessionReady())) return;
        dm = new DisplayMetrics(); 
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mMainView = inflater.inflate(R.layout.photo_index_fragment, container, false);
        // Returns the bare layout with no listeners or data, so the pull view, buttons and cards
        // stay inert until the fragment is rebuilt with a ready session.
        if (!AppHelper.isSessionReady()) return mMainView;

        mPullRefreshScrollView = (PullToRefreshScrollView)mMainView.findViewById(R.id.pull_refresh_scrollview);
        // Set a listener to be invoked when the list should be refreshed.(下拉刷新)
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        // Only pulling down from the top triggers a refresh; it continues only when
        // isNetworkConnecting allows it, which also ends the spinner itself when it refuses.
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                if (!isNetworkConnecting()) return;
                syncPhotoInfo();  
            }
	    });
        // Puts the current time on the pull header at first display; the same label is refreshed
        // each time a pull finishes.
        initLastUpdate();
        mScrollView = mPullRefreshScrollView.getRefreshableView();
        // Lets the inner content stretch to the full height of the scroll view even when the card
        // lists are short.
        mScrollView.setFillViewport(true);

        View photo_help_desk = mMainView.findViewById(R.id.photo_help_desk);
        // Opens the folder screen for the fixed account number 999 rather than for any account
        // taken from the session.
        photo_help_desk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 这时打开 相册（相册账号）
                showPhotoFolder(999L);
            }
        });
        
        View photo_help_guide = mMainView.findViewById(R.id.photo_help_guide);
        photo_help_guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpGuide();
            }
        });
        // 这里是初始加载
        if (AppHelper.getCloudSession().isSessionReady()) {
            // The session is checked again here even though the early return above already
            // required it, so the first build of the cards happens only with a ready session.
            updateMainView();
        }

        return mMainView;
    }

    @Override
    public void onResume() {
    	// Runs before super.onResume so the new-photo badge is already updated when the fragment
    	// becomes visible again.
    	updateTakingPhoto();
    	super.onResume();
    }

    private void initLastUpdate() {
        // The label is the text prefix followed by the current date-time as formatted by
        // VoFormat.cvtDateTimeStr.
        mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新:" + VoFormat.cvtDateTimeStr(new Date()));
    }

    /**
     * Rebuilds the same three sections as refreshCards, but only once the root view exists.
     */
    public void updateMainView() {
        if (mMainView == null) return;
        updateHomeCardView();
        updateTodayCardsListView();
        updateMonthCardsListView();
    }

    /**
     * Wires the local gallery tile and the upload cart tile, then refreshes the cart badge.
     */
    private void updateLocalCardView() {
        if (mMainView == null) return;

        // 本地相册
        View rlPhotoLocalCard = mMainView.findViewById(R.id.photo_local_card);
        rlPhotoLocalCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the system for any app in the gallery category; NEW_TASK starts it in its
                // own task.
                Intent getImage = new Intent(Intent.ACTION_MAIN);
                getImage.addCategory(Intent.CATEGORY_APP_GALLERY);
                getImage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(getImage);
            }
        });

        // 本地购物车
        View localCart = mMainView.findViewById(R.id.photo_local_cart);
        localCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoCart();
            }
        });

        // 本地购物车， 数量显示以及更新
        updatePicCartNumber();
    }

    // 本地购物车， 数量显示以及更新
    public void updatePicCartNumber() {
        // Both the root view and the badge view may be missing, and either case leaves the badge
        // as it is.
        if (mMainView == null) return;
        TextView cartNumber = (TextView)mMainView.findViewById(R.id.photo_local_cart_number);
        if (cartNumber == null) return;
        int cnt = CartManager.getPicCartLocalPreCount();
        // A positive count is shown as digits on a red circle, for example 3 becomes "3"; zero or
        // a negative count shows "+" on a gray circle.
        if (cnt > 0) {
            cartNumber.setText("" + cnt);
            cartNumber.setBackgroundResource(R.drawable.circle_red);
        } else {
            cartNumber.setText("+");
            cartNumber.setBackgroundResource(R.drawable.circle_gray);
        }
    }

    private void updateTakingPhoto(){

        if (mMainView == null) return;
        TextView is_new_photo=(TextView) mMainView.findViewById(R.id.is_new_photo);
        if(is_new_photo==null) return;
        
        // The flag is cleared as soon as it is shown, so the badge appears on one resume only; the
        // next resume hides it unless a new photo set the flag again.
        if(AppHelper.isTakingPhoto){
        	is_new_photo.setVisibility(View.VISIBLE);
        	AppHelper.isTakingPhoto =false;
        }else{
        	is_new_photo.setVisibility(View.GONE);
        }

        
    }
    
    private void updateHomeCardView() {   
        if (mMainView == null) return;

        CloudSession cs = AppHelper.getCloudSession();
        // Each missing piece (session, own card or its account) leaves the home section exactly as
        // it was drawn before.
        if (cs == null) return;
        
        HomePicCard myCard = cs.getMyHomePicCard();
        if (myCard == null) return;
        if (myCard.getHomeAccount() == null) return;

        final HomeAccount homeAccount = myCard.getHomeAccount();
        final Long acctNo = homeAccount.getHomeAcctNo();
        TextView myHomeMsg = (TextView)mMainView.findViewById(R.id.photo_view_my_home_msg);
        TextView myHomeMsg1 = (TextView)mMainView.findViewById(R.id.photo_view_my_home_msg1);
        
        // 照片显示
		LinearLayout showPicture = (LinearLayout) mMainView.findViewById(R.id.photo_gallery_my_home);
		// The own home strip uses 110 and 120 with mode 0; the today and month rows pass 100/110
		// with mode 1 and 90/100 with mode 2.
		PhotoHScrollView view = new PhotoHScrollView(PhotoIndexFragment.this,
				showPicture, acctNo, 110, 120,0,myHomeMsg);
		view.inflate();

		// 更新图片 以及 发布内容
		inflatePhotoMsgView(myHomeMsg, myHomeMsg1, myCard);

        // 我的家搜索
        ImageView ad = (ImageView) mMainView.findViewById(R.id.photo_ad_my_home);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdPopWindow(acctNo);
            }
        }); 

        // 底部 栏目
        LinearLayout tabbar = (LinearLayout) mMainView.findViewById(R.id.tabbar_ll);
        inflateTabbarView(tabbar, myCard);

        TextView home_name_my = (TextView)mMainView.findViewById(R.id.home_name_my);
        home_name_my.setText("我家");

        // 0.城市 家庭
        TextView locName = (TextView) mMainView.findViewById(R.id.loc_name_my);
        locName.setText(homeAccount.getLocName());

        // 0. 通讯录窗口
        View myHomeDesc = mMainView.findViewById(R.id.my_home_desc);
        myHomeDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContactHome(acctNo);
            }
        });
        
        // 余下信息
        inflatePhotoMsgView(myHomeMsg, myHomeMsg1, myCard);

        // 头像
        CloudImageView headerPhoto = (CloudImageView)mMainView.findViewById(R.id.home_acct_pic);
        headerPhoto.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        headerPhoto.setImageResource(R.drawable.ic_my_home); 
        // The default icon is set first so the view shows something while the remote head image
        // loads; only a positive image number is fetched from the cache through the small-image
        // loader.
        if (homeAccount.getHeaderImg() > 0) {
            headerPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
            HomeCloudFile cFile = PicCache.getCloudFile(homeAccount.getHomeAcctNo(), homeAccount.getHeaderImg(), 1);
            headerPhoto.setImageUrl(cFile, CloudImageManager.getSmallImageLoader());
        } else {
            headerPhoto.setDefaultImageResId(R.drawable.ic_my_home); 
        }
        headerPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContactHome(acctNo);
            }
        });

        ImageView mockup = (ImageView) mMainView.findViewById(R.id.is_mockuping);
        // The mock-up marker follows the session flag on every redraw, so it both appears and
        // disappears as the flag changes.
        if(cs.isMockuping()){
        	mockup.setVisibility(View.VISIBLE);
        }else{
        	mockup.setVisibility(View.GONE);
        }
    }
   
    private void updateTodayCardsListView() {
        if (mMainView == null) return;
        CloudSession cs = AppHelper.getCloudSession();
        if (cs == null) return;
       
        final List<HomePicCard> todayCardsList = cs.getTodayHomePicCards();
        LinearLayout llPhotoTodayCardsList = (LinearLayout)mMainView.findViewById(R.id.photo_today_card_list);
        // Rows are removed first because this method runs on each refresh; without it every
        // refresh would append a second copy of the list.
        llPhotoTodayCardsList.removeAllViews();
       
        TextView barDesc = (TextView)mMainView.findViewById(R.id.photo_today_bar_desc);
        // A null list shows a count of zero and adds no rows.
        if (todayCardsList == null) {
            barDesc.setText("今天 " + 0 + " 家\n相册更新");
            return;
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The row fills the parent width and wraps its content height (-1 and -2), with a 20 pixel
        // gap above each row.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.topMargin = 20;

        int size = 0;
        for (HomePicCard card : todayCardsList) {
            final HomeAccount hAccount = card.getHomeAccount();
            // Homes not on the family praise list are skipped and not counted, so the header
            // counts only the rows actually added; for example 5 cards with 2 skipped show 3.
            if(!cs.isOnFamilyPraiseList(hAccount.getHomeAcctNo())) continue;
            size++;
            View rowView = inflater.inflate(R.layout.photo_today_home_card, null);
           
            // 0. 家庭名称
            TextView homeName = (TextView)rowView.findViewById(R.id.home_name);
            homeName.setText(cs.getFamilyName(cs.getCurrentUserInfo().getUserId(), card));
            
            // 1.城市 家庭
            TextView locName = (TextView) rowView.findViewById(R.id.loc_name);
            locName.setText(hAccount.getLocName());
            
            // 1.1 通讯录窗口
            View homeDesc = rowView.findViewById(R.id.home_desc);
            homeDesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {               
                	showHomeInfo(hAccount.getHomeAcctNo());
                }
            });
            
            // 好友显示
            TextView friend = (TextView) rowView.findViewById(R.id.is_friend_ship);
			// The friendship marker is shown or hidden on every row, so reused layouts never keep
			// a stale state.
			friend.setVisibility(cs.isFriendShip(hAccount.getHomeAcctNo()) ? View.VISIBLE
							: View.GONE);
            
	        // 头像
            CloudImageView headerPhoto = (CloudImageView)rowView.findViewById(R.id.home_acct_pic);
            // Same head-image rule as the own card, but with the touch-style home icon as the
            // placeholder.
            headerPhoto.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            headerPhoto.setImageResource(R.drawable.tabbar_home_touch); 
            if (hAccount.getHeaderImg() > 0) {
                headerPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
                HomeCloudFile cFile = PicCache.getCloudFile(hAccount.getHomeAcctNo(), hAccount.getHeaderImg(), 1);
                headerPhoto.setImageUrl(cFile, CloudImageManager.getSmallImageLoader());
            } else {
                headerPhoto.setDefaultImageResId(R.drawable.tabbar_home_touch); 
            }
            headerPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	showHomeInfo(hAccount.getHomeAcctNo());
                }
            });
            
        	// 家庭搜索
            ImageView ad = (ImageView) rowView.findViewById(R.id.home_loc_info);
            ad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAdPopWindow(hAccount.getHomeAcctNo());
                }
            });

            // all msg
            TextView msg = (TextView)rowView.findViewById(R.id.photo_view_msg);
            TextView tv = (TextView)rowView.findViewById(R.id.photo_view_msg1);
            inflatePhotoMsgView(msg, tv, card);

            // 框 h scroll view
            LinearLayout showPicture = (LinearLayout) rowView.findViewById(R.id.showPicture);
		    // Each row gets its own strip, built for that row's account with the today sizing.
		    PhotoHScrollView view = new PhotoHScrollView(PhotoIndexFragment.this,
							showPicture, card.getHomeAccount().getHomeAcctNo(),
							100, 110,1,msg);
		    view.inflate();
            
            // 底部 栏目
            LinearLayout tabbar = (LinearLayout) rowView.findViewById(R.id.tabbar_ll);
            inflateTabbarView(tabbar, card);
            llPhotoTodayCardsList.addView(rowView, params);
        }
        // The count is written only after the loop, so it reflects the filtered rows rather than
        // the size of the session list.
        barDesc.setText("今天 " + size + " 家\n相册更新");
    }

    private void updateMonthCardsListView() {
        if (mMainView == null) return;
        CloudSession cs = AppHelper.getCloudSession();
        if (cs == null) return;
        
        final List<HomePicCard> monthCardsList = cs.getMonthHomePicCards();
        LinearLayout llPhotoMonthCardsList = (LinearLayout)mMainView.findViewById(R.id.photo_month_card_list);
        // Cleared on each call for the same reason as the today list, so a refresh does not
        // duplicate rows.
        llPhotoMonthCardsList.removeAllViews();
        
        TextView barDesc = (TextView)mMainView.findViewById(R.id.photo_month_bar_desc);
        if (monthCardsList == null) {
            barDesc.setText("本月 " + 0 + " 家相册更新");
            return;
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.topMargin = 20;

        int size = 0;
        for (HomePicCard card : monthCardsList) {
            final HomeAccount hAccount = card.getHomeAccount();
            // Same filter as the today list: homes not on the praise list add no row and do not
            // raise the count.
            if(!cs.isOnFamilyPraiseList(hAccount.getHomeAcctNo())) continue;
            size++;
            View rowView = inflater.inflate(R.layout.photo_month_home_card, null);

            // 0. 家庭名称
            TextView homeName = (TextView)rowView.findViewById(R.id.home_name);
            homeName.setText(cs.getFamilyName(cs.getCurrentUserInfo().getUserId(), card));
            
            // 1.城市 家庭
            TextView locName = (TextView) rowView.findViewById(R.id.loc_name);
            locName.setText(hAccount.getLocName());
            
            // 1.1 通讯录窗口
            View homeDesc = rowView.findViewById(R.id.home_desc);
            homeDesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {               
                	showHomeInfo(hAccount.getHomeAcctNo());
                }
            });
            
            // 好友显示
            TextView friend = (TextView) rowView.findViewById(R.id.is_friend_ship);
			friend.setVisibility(cs.isFriendShip(hAccount.getHomeAcctNo()) ? View.VISIBLE
							: View.GONE);
            
	        // 头像
            CloudImageView headerPhoto = (CloudImageView)rowView.findViewById(R.id.home_acct_pic);
            headerPhoto.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            headerPhoto.setImageResource(R.drawable.tabbar_home_touch); 
            if (hAccount.getHeaderImg() > 0) {
                headerPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
                HomeCloudFile cFile = PicCache.getCloudFile(hAccount.getHomeAcctNo(), hAccount.getHeaderImg(), 1);
                headerPhoto.setImageUrl(cFile, CloudImageManager.getSmallImageLoader());
            } else {
                headerPhoto.setDefaultImageResId(R.drawable.tabbar_home_touch); 
            }
            headerPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showHomeInfo(hAccount.getHomeAcctNo());
                }
            });
            
            // 搜索
            ImageView ad = (ImageView) rowView.findViewById(R.id.home_loc_info);
            ad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAdPopWindow(hAccount.getHomeAcctNo());
                }
            });
            
            TextView msg = (TextView)rowView.findViewById(R.id.photo_view_msg);
            TextView tv = (TextView)rowView.findViewById(R.id.photo_view_msg1);
            inflatePhotoMsgView(msg, tv, card);

        	//more pic view
        	LinearLayout showPicture = (LinearLayout) rowView.findViewById(R.id.photo_gallery);
		    // The month strip is the smallest of the three, using 90/100 with mode 2.
		    PhotoHScrollView view = new PhotoHScrollView(PhotoIndexFragment.this,
							showPicture, card.getHomeAccount().getHomeAcctNo(),
							90, 100,2,msg);
		    view.inflate();
            
            //底部 栏目
            LinearLayout tabbar = (LinearLayout) rowView.findViewById(R.id.tabbar_ll);
            inflateTabbarView(tabbar, card);
            llPhotoMonthCardsList.addView(rowView, params);
        }
        // Unlike the today header, this text has no line break before the update label.
        barDesc.setText("本月 " + size + " 家相册更新");
    }
    
    /**
     * Clicks on other homes' names and head images go through here; it opens the same contact
     * popup as the own home.
     */
    public void showHomeInfo(long homeAcctNo){
    	
    	showContactHome(homeAcctNo);
    }

    /**
     * The folder screen reads the account from the "curHomeAcct" extra as a Long.
     */
    public void showPhotoFolder(Long acctNo) {
    	Intent intent = new Intent(getActivity(), HomeFolderActivity.class);
    	intent.putExtra("curHomeAcct", acctNo);
    	startActivity(intent);
    }

    public void showPhotoCart() {
    	Intent intent = new Intent(getActivity(), UploadCartActivity.class);
    	// Request code 2000 is used for the cart; onActivityResult only forwards to the
    	// superclass, so nothing on this screen is redrawn when the cart closes.
    	startActivityForResult(intent, 2000);
    }

    public void showAdPopWindow(long curHomeAcct) {
    	new BizPop(getActivity(), dm, curHomeAcct).showWindow();
    }

    public void showContactHome(long curHomeAcct) {
        // The contact popup is created on each click and its window is kept in popupWindow.
        popupWindow = new ContactHomePop(getActivity(), dm, curHomeAcct, false).showWindow();
    }

    /**
     * Redraws the three sections without the null-root check that updateMainView has; the sync
     * handler reaches it only after confirming an activity is attached.
     */
    private void refreshCards() {
        updateHomeCardView();
        updateTodayCardsListView();
        updateMonthCardsListView();
    }

    /**
     * Visibility depends only on the first pic cart of the card and the current user id as judged
     * by AuthorizationChecker.
     */
    public boolean isGalleryVisible(HomePicCard card) {
        CloudSession cs = AppHelper.getCloudSession();
        if (!AuthorizationChecker.isCartBrowseable2Member((PicCartHeader) card.getPicCarts().get(0), cs.getCurrentUserInfo().getUserId())) return false;
        return true;
    }

    private void inflatePhotoMsgView(TextView tvMsg, TextView tv, HomePicCard card) {
        CloudSession cs = AppHelper.getCloudSession();
        // Conditions are tested left to right, so the permission check runs only for a card that
        // has a non-empty gallery.
        if (card == null || card.getPhotoGallery() == null || card.getPhotoGallery().isEmpty() || !isGalleryVisible(card)) {
	        if (tvMsg != null) {
	            long acct = card.getHomeAccount().getHomeAcctNo();
	            boolean isMyAcct = cs.isMyHome(acct);
	            // The user's own empty home gets the highlight color and a hint to tap a picture
	            // for the guide; other homes just read as an empty album.
	            if(isMyAcct){
	            	tvMsg.setTextColor(getResources().getColor(R.color.marketcomments));
	            	tvMsg.setText("点击图片 阅读指南 ");
	            }else{
	            	tvMsg.setText("相册为空 ");
	            }
	        }
	        if (tv != null) {
	            tv.setText("请 下拉屏幕 更新相册!");
	        }
	        // Replaces any click listener set on an earlier redraw, so an empty card no longer
	        // opens the old description popup.
	        tv.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            }
	        });
            return;
        }

        // The first gallery entry supplies the poster, the date and the time used below to decide
        // whether the card is new.
        PicCartDetail pcd = card.getPhotoGallery().get(0);

        // The poster is the entry id of the first item, shown by their nickname or role within
        // that home.
        long userId = card.getPhotoGallery().get(0).getEntryId();
        String nick = cs.getUserNickRoleInFamily(card.getHomeAccount().getHomeAcctNo(), userId, true);
        
        Log.d(TAG, "getUserNickNameInFamily" + userId + nick);
        String ds = "";
        // The date text stays empty when the first entry is null.
        if (pcd != null) ds = VoFormat.cvtDateStrAuto(pcd.getUpdateDate());
        if (tvMsg != null) {
            tvMsg.setText(nick + " 发布 " + card.getPhotoGallery().size() + " 张");
        }
        // For example a date "d" and description "x" yield " [ d ]   x"; the full string is what
        // the popup shows when tapped.
        final String desc = " [ " +  ds + " ]   " + card.getPhotoGalleryDesc();

        if (tv != null) {
            tv.setText(desc);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MsgDisplayPop(getActivity(), dm, desc).showWindow();
                }
            });
        }

        // A stored time of 0 means this home card was never opened, and in that case, or with no
        // update dates, the text color is left unchanged.
        long lt = PreferencesData.getHomeCardNavigateLastly(card.getHomeAccount().getHomeAcctNo(), 0);
        if (lt == 0 || pcd == null || card.getPhotoGalleryUpdateDate() == null) {
            return;
        }
        // The summary is highlighted when the card was last opened before the first item was
        // updated, for example a stored time of 1000 against an update time of 2000.
        if (lt < pcd.getUpdateDate().getTime()) {
        	if(tvMsg!=null)
        		tvMsg.setTextColor(getResources().getColor(R.color.marketcomments));
        }
    }

    /**
     * Each of the three buttons captures the card's account number, so later taps act on that home
     * even after the list is rebuilt.
     */
    private void inflateTabbarView(LinearLayout tabbar, HomePicCard card) {
        if (tabbar == null || card == null) return;
        final Long acctNo = card.getHomeAccount().getHomeAcctNo();
        // 语音播放
        RelativeLayout photoVoice = (RelativeLayout) tabbar.findViewById(R.id.tabbar_voice_rl);
        photoVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voicePlay(acctNo);
            }
        });
        // 视频播放
        RelativeLayout photoVideo = (RelativeLayout) tabbar.findViewById(R.id.tabbar_video_rl);
        photoVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoPlay(acctNo);
            }
        });
        // 相册 
        RelativeLayout photoHome = (RelativeLayout) tabbar.findViewById(R.id.tabbar_folder_rl);
        photoHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoFolder(acctNo);
            }
        });
       
    }

    /**
     * The card is looked up again from the session at tap time, so the result follows the latest
     * sync rather than the card the row was built from.
     */
    public void voicePlay(Long curHomeAcct) {
        HomePicCard card = AppHelper.getCloudSession().getHomePicCardByAcct(curHomeAcct);
        PicCartDetail voiceFile = card.getVoiceFromGallery();
        // Voice plays only when the gallery holds a voice entry and the current user may browse
        // the gallery; otherwise a short toast says there is none.
        if (voiceFile != null && isGalleryVisible(card)) {  
        	new VoicePlayPop(getActivity(), dm, curHomeAcct, voiceFile.getFileNo()).showWindow();
        } else {
        	Toast.makeText(getActivity(), "没有语音！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the same lookup and permission rule as voicePlay, but for the gallery's video entry.
     */
    public void videoPlay(Long curHomeAcct) {
        HomePicCard card = AppHelper.getCloudSession().getHomePicCardByAcct(curHomeAcct);
        final PicCartDetail videoFile = card.getVideoFromGallery();
        if (videoFile != null && isGalleryVisible(card)) {  
        	new VideoDownloaderMo(getActivity()).playVideo(curHomeAcct, videoFile.getFileNo());
        } else {
        	// With no playable video, a yes/no dialog offers the download list; "yes" opens it and
        	// "no" just closes the dialog.
        	String tips = "此相片夹 没有短视频！\n\n观看其他视频?";
        	Utilities.dialogX(getActivity(), tips, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), DownloadList.class);
                    getActivity().startActivity(intent);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, "是", "否");
        }
    }

    /**
     * Opens the large-photo viewer at the given index, filling TempData.photoHolderList before the
     * activity starts so the viewer can read it.
     */
    public void showBigPics(long acct,int index) {
    	
         HomePicCard curHomePicCard = AppHelper.getCloudSession().getHomePicCardByAcct(acct);
    	 List<PicCartDetail> curHomePhotoGallery = curHomePicCard.getPhotoGallery();
         HomeAccount homeAccount = curHomePicCard.getHomeAccount();

    	 // At most the first 9 gallery entries are considered.
    	 int maxPhoto = 9;

         // An empty gallery of the user's own home shows the bundled help images decoded to
         // bitmaps instead; for any other home only a toast appears and nothing opens.
         if (curHomePhotoGallery == null || curHomePhotoGallery.isEmpty()) {
        	 if (AppHelper.getCloudSession().isMyHome(acct)) {
                 List<PhotoHolder> photoHolderList = new ArrayList<PhotoHolder>();
                 for (int i = 0; i < PhotoHScrollView.HelpImageIds.length; i++) {
                     PhotoHolder p = new PhotoHolder();
                     Bitmap photo = BitmapFactory.decodeResource(getResources(), PhotoHScrollView.HelpImageIds[i]);
                     p.setBigPic(photo);
                     photoHolderList.add(p);
                 }
                 TempData.photoHolderList = photoHolderList;
                 Intent intent = new Intent(getActivity(), PhotoShowBigActivity.class);
                 intent.putExtra("photoIndex", index);
                 startActivity(intent);
        	 } else {
        		 Toast.makeText(getActivity(), "相册为空", Toast.LENGTH_SHORT).show();
        	 }
             return;
         }

    	 // Caps the loop at the gallery size, for example 4 entries give 4 and 12 entries give 9.
    	 if (curHomePhotoGallery.size() < maxPhoto) maxPhoto = curHomePhotoGallery.size();

         List<PhotoHolder> photoHolderList = new ArrayList<PhotoHolder>();

    	 for (int i = 0; i < maxPhoto; i++) {
    		 // Only entries with file type 1 become holders, so with 9 entries of which 3 have
    		 // another type the viewer receives 6 holders; the index is passed unchanged.
    		 if (curHomePhotoGallery.get(i).getFileType() == 1) {
    	         HomeCloudFile cFile = PicCache.getCloudFile(homeAccount.getHomeAcctNo(), curHomePhotoGallery.get(i).getFileNo(), curHomePhotoGallery.get(i).getFileType());
    	         PhotoHolder p = new PhotoHolder();
    	         p.setcFile(cFile);
    	         photoHolderList.add(p);
    		 }
         }
         TempData.photoHolderList = photoHolderList;

         // The holders only carry cloud file references here; the viewer loads the pictures
         // itself.
         Intent intent = new Intent(getActivity(), PhotoShowBigActivity.class);
         intent.putExtra("photoIndex", index);
         startActivity(intent);
    } 

    /**
     * Runs one sync off the UI thread and always reports back through handler4SyncPhotoTask,
     * whether the sync succeeded or failed.
     */
    public class SyncPhotoTask extends Thread {
       private int action = 0;
       private boolean resultIsEmpty = false;
       public SyncPhotoTask(int action) {
           this.action = action;
       }
       @Override
       public void run() {
           String errorMessage = "";          
           try {
        	   // Action 0 calls the sync-info endpoint with the ping odometer value; the result is
        	   // saved before it is tested for emptiness.
        	   if (action == 0) {
        		   String url = URIs.baseUrls + URIs.ACCT_syncPicInfoUrl;
  	               ArrayList<NameValuePair> paramList = new ArrayList<NameValuePair>();
  	               paramList.add(new BasicNameValuePair("PING_TIME_ODOMETER", "" + SyncPingUtils.PING_TIME_ODOMETER()));
  	               Map<String, Object> info = CloudPullPhoto.syncPhotoInfo(url, paramList);
  	               CloudPullPhoto.savePhotoInfo(info);
  	               resultIsEmpty = CloudPullPhoto.photoInfoIsEmpty(info);
        	   } else if (action == 1) {
               String url = URIs.baseUrls;
  	               ArrayList<NameValuePair> paramList = new ArrayList<NameValuePair>();
  	               paramList.add(new BasicNameValuePair("startTime",VoFormat.getMonthStr(-1)));
  	               paramList.add(new BasicNameValuePair("endTime", VoFormat.getMonthStr(0)));
  	               Map<String, Object> info = CloudPullPhoto.syncPhotoInfo(url, paramList);
  	               CloudPullPhoto.savePhotoInfo(info);
  	               resultIsEmpty = CloudPullPhoto.photoInfoIsEmpty(info);
               }
           } catch(Exception e1) {
               e1.printStackTrace();
               // an exception without a message must still count as an error
               errorMessage = e1.getMessage() != null ? e1.getMessage() : e1.toString();
           }
           // An empty errorMessage means success; the action and the empty flag travel along so
           // the handler can choose its reaction.
           Message msg = new Message();
	       Bundle mBundle = new Bundle();
	       mBundle.putString("errorMessage",errorMessage);
	       mBundle.putInt("action", action);
	       mBundle.putBoolean("resultIsEmpty", resultIsEmpty);
	       msg.setData(mBundle);
           handler4SyncPhotoTask.sendMessage(msg);
       }
    }
    
    /**
     * Created without a looper, so it binds to the thread that creates the fragment and
     * handleMessage runs there, where touching views is allowed.
     */
    private Handler handler4SyncPhotoTask = new Handler() {
    	@Override
        public void handleMessage(Message msg) {
    		super.handleMessage(msg);
            int action = msg.getData().getInt("action");
            String errorMessage = msg.getData().getString("errorMessage");
            boolean resultIsEmpty = msg.getData().getBoolean("resultIsEmpty");
            // The screen went away while the sync ran: only the cache is updated.
            if (getActivity() == null) {
                // With no activity attached no views are touched; a successful, non-empty sync
                // still reloads the session cache so later screens see it.
                if (errorMessage.equals("") && !resultIsEmpty) AppHelper.loadPhotoCard2CloudSession();
                return;
            }
            // Only a pull-triggered sync (action 0) has a spinner to stop and a time label to
            // refresh.
            if (action == 0) {
            	mPullRefreshScrollView.onRefreshComplete();               
                initLastUpdate();
            }
            // A non-empty success reloads the cache before the toast; an empty result and an error
            // only show a message and keep the cache as it was.
            if (errorMessage.equals("")) {
            	if (!resultIsEmpty) {
            	    AppHelper.loadPhotoCard2CloudSession();//更新缓存。
                    Toast.makeText(getActivity(), "更新成功!", Toast.LENGTH_SHORT).show();
            	} else {
            		Toast.makeText(getActivity(), "没有新相片!", Toast.LENGTH_SHORT).show();
            	}
            } else {
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
            }
            // The cards are redrawn in every case, including errors, from whatever the session now
            // holds.
            refreshCards();
        }
    };

    /**
     * Entry point for a pull refresh that the network check has allowed, or that the mobile-data
     * dialog's "yes" has confirmed.
     */
    private void syncPhotoInfo() {
        FamilyPlusActivity c = (FamilyPlusActivity)getActivity();
        // When the activity reports pending data, the screen is refreshed from the local cache at
        // once and no server request is made.
        if (c.photoIndexFragmentNeedRefresh()) {
           	mPullRefreshScrollView.onRefreshComplete();               
            initLastUpdate();
            
             AppHelper.loadPhotoCard2CloudSession();
            c.updatePhotoIndexFragment();
            Toast.makeText(getActivity(), "更新成功!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Otherwise a new thread is started for each pull, and the handler stops the spinner when
        // it finishes.
        SyncPhotoTask sTask = new SyncPhotoTask(0);
        sTask.start();
    }

    /**
     * Request 2000 from the cart also ends up here, with no screen update of its own.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
       
    }

    /**
     * Returns true only when a connection exists and either it is Wi-Fi or mobile data has been
     * allowed; both false paths end the spinner or leave it to the dialog.
     */
    public boolean isNetworkConnecting() {
    	NetworkChangeReceiver.refreshNetworkStatus(getActivity());
        // The status is refreshed first so the check reads current flags; with no connection the
        // spinner is stopped right away because no sync follows.
        if(!AppHelper.isConnected && !AppHelper.isConnected) {
            Utilities.showNoConnectDialog(getActivity());
            mPullRefreshScrollView.onRefreshComplete();
            return false;
        }
        // The dialog is asynchronous, so false is returned at once and the decision continues in
        // the button callbacks.
        if (!AppHelper.isWifi && !AppHelper.enableMobile) {
            String tips = String.format("移动网络 [ %s ]  下载图片 ？", AppHelper.mobileNetworkName);
            Utilities.dialog(getActivity(), tips, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Allowing mobile data sets a shared flag, updates the contact screen, and
                    // calls syncPhotoInfo directly without repeating this check.
                    AppHelper.enableMobile = true;
                    FamilyPlusActivity c = (FamilyPlusActivity)getActivity();
                    c.updateContactIndexFragment();
                    syncPhotoInfo();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    mPullRefreshScrollView.onRefreshComplete();
                }
            });
            // The "no" button is what stops the spinner on this path; until a button is pressed
            // the pull header keeps spinning.
            return false;
        }
        return true;
    }

    /**
     * Decodes every bundled guide image into a bitmap, then opens the viewer at the first one.
     */
    private void showHelpGuide() {
        List<PhotoHolder> photoHolderList = new ArrayList<PhotoHolder>();
        for (int i = 0; i < PhotoHScrollView.GuideImageIds.length; i++) {
            PhotoHolder p = new PhotoHolder();
            Bitmap photo = BitmapFactory.decodeResource(getResources(), PhotoHScrollView.GuideImageIds[i]);
            p.setBigPic(photo);
            photoHolderList.add(p);
        }
        // The list must be set before startActivity, because the viewer reads it from this static
        // field rather than from the intent.
        TempData.photoHolderList = photoHolderList;
        Intent intent = new Intent(getActivity(), PhotoShowBigActivity.class);
        intent.putExtra("photoIndex", 0);
        startActivity(intent);
    }
}
