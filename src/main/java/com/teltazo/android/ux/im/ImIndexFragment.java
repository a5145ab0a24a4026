/*
 * Private-message home screen: a header with a live-video entry and a "my home" session summary,
 * above a list of recent letter sessions with a helpdesk tip as the list footer. Data comes from
 * ImService. The my-home entry, each session row and the helpdesk footer open
 * PrivateLettersDetailActivity with request code 3001 and the same "sessionlist" origin.
 * onActivityResult hands the returned newest letter to ImService.updateSelectSession and refreshes
 * through updateUX. When the fragment is shown again, the hosting FamilyPlusActivity is asked to
 * refresh it.
 */
package com.teltazo.android.ux.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltazo.android.R;
import com.teltazo.android.app.AppHelper;
import com.teltazo.android.app.FamilyFragment;
import com.teltazo.android.cloud.im.ImService;
import com.teltazo.android.service.live.LivePlusService;
import com.teltazo.android.ux.FamilyPlusActivity;
import com.teltazo.android.ux.contact.ContactHomePop;
import com.teltazo.android.ux.live.LiveListActivity;
import com.teltazo.cloud.vo.im.PrivateLetterEntity;
import com.teltazo.cloud.vo.im.PrivateLetterSessionEntity;

import java.util.List;

// 私信的头部索引和私信列表容器
public class ImIndexFragment extends FamilyFragment implements View.OnClickListener {

    View rootView = null;

    private List<PrivateLetterSessionEntity> listData;

    private ListView recent_letter_list;
    private PrivateLettersListAdapter mPrivateLettersListAdapter;

    Button button;

    TextView help_msg_tag;

    private View tipsView;

    TextView live_plus_desc;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.im_index_fragment, container, false);
        // This early return leaves tipsView, help_msg_tag, live_plus_desc, the list and the
        // adapter null. updateHelpdeskView and updateLiveDescView check for that.
        if (!AppHelper.isSessionReady()) return rootView;


        // Inflated without a parent because it is attached later as the list footer, not into
        // rootView.
        tipsView = inflater.inflate(R.layout.tips_im_send, null);
        help_msg_tag = (TextView) tipsView.findViewById(R.id.help_msg_tag);
        live_plus_desc = (TextView) rootView.findViewById(R.id.live_plus_desc);

        // help_msg_tag must be set before this call, because initHeader ends with
        // updateHelpdeskView.
        initHeader();
        initLetterList();

        return rootView;

    }

    public void onClick(View v) {
        Intent intent;
        int viewID = v.getId();
        switch (viewID) {
            case R.id.live_plus_index:
                intent = new Intent(getActivity(), LiveListActivity.class);
                startActivity(intent);
                break;

            case R.id.im_my_home:
                intent = new Intent(getActivity(), PrivateLettersDetailActivity.class);

                // Uses the same extras as a list row, so the detail screen treats the my-home
                // session like any other session.
                intent.putExtra("session", ImService.getMyHomeLetterSession());// 设置session会话
                intent.putExtra("fromType", "sessionlist");

                // Shares request code 3001 with the list rows and the helpdesk, so
                // onActivityResult handles all three the same way.
                startActivityForResult(intent, 3001);
                break;
        }
    }

    // 初始化私信头索引
    private void initHeader() {

        rootView.findViewById(R.id.live_plus_index).setOnClickListener(this);

        rootView.findViewById(R.id.im_my_home).setOnClickListener(this);

        // The avatar and the description both open the same my-home popup.
        View my_home_feedback = rootView.findViewById(R.id.my_home_feedback);
        my_home_feedback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showContactMyHome();
            }
        });

        View my_home_desc = rootView.findViewById(R.id.my_home_desc);
        my_home_desc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showContactMyHome();
            }
        });

        updateMyHomeMsgTextView();
        updateHelpdeskView();
    }

    // 初始化私信列表
    private void initLetterList() {
        recent_letter_list = (ListView) rootView.findViewById(R.id.recent_letter_list);

        //在列表的底部添加一个tips
        recent_letter_list.addFooterView(tipsView, null, false);


        // There is no header view, so the click position indexes listData directly in setDetail.
        listData = ImService.getLetterSessionList();

        mPrivateLettersListAdapter = new PrivateLettersListAdapter(getActivity(), listData);
        recent_letter_list.setAdapter(mPrivateLettersListAdapter);
        recent_letter_list
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        setDetail(position);
                    }
                });


        tipsView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                talk2HelpDesk();
            }
        });

    }


    private void setDetail(int position) {
        Intent mLetterDetailIntent = new Intent();
        mLetterDetailIntent.setClass(getActivity(),
                PrivateLettersDetailActivity.class);
        mLetterDetailIntent.putExtra("fromType", "sessionlist");
        mLetterDetailIntent.putExtra("session", listData.get(position));// 设置session会话
        startActivityForResult(mLetterDetailIntent,
                3001);
    }

    //更新界面
    public void updateUX() {
        updateMyHomeMsgTextView();
        updateHelpdeskView();

        // Assumes the adapter exists, which holds only if the session was ready in onCreateView.
        mPrivateLettersListAdapter.notifyDataSetChanged();

    }

    //我的家反馈
    private void updateMyHomeMsgTextView() {
        PrivateLetterSessionEntity session = ImService.getMyHomeLetterSession();
        if (null == session) return;

        TextView tv = (TextView) rootView.findViewById(R.id.my_home_newest_msg);
        tv.setText(session.getMsg());

        tv = (TextView) rootView.findViewById(R.id.my_home_newest_nickname);

        tv.setText(session.getNickName());

        tv = (TextView) rootView.findViewById(R.id.my_home_newest_entrydate);
        tv.setText(session.getEntrydate());

        ImageView im_newest_status = (ImageView) rootView.findViewById(R.id.my_home_newest_status);
        // The count is a string: null gives gray, "0" gives yellow and "1" gives red. Any other
        // value, such as "2", keeps the current icon.
        if (session.getNewMsgCount() == null) {
            im_newest_status.setImageResource(R.drawable.ic_status_gray);
        } else if (session.getNewMsgCount().equals("0")) {
            im_newest_status.setImageResource(R.drawable.ic_status_yellow);
        } else if (session.getNewMsgCount().equals("1")) {
            im_newest_status.setImageResource(R.drawable.ic_status_red);
        }

        ImageView my_home_feedback = (ImageView) rootView.findViewById(R.id.my_home_feedback);
        // A mockup session shows the market icon instead of the feedback icon.
        if (AppHelper.getCloudSession().isMockuping()) {
            my_home_feedback.setImageResource(R.drawable.market);
        } else {
            my_home_feedback.setImageResource(R.drawable.feedback);
        }
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result identifies the session by its "selectSessionAcctFrom" account and carries the
        // newest letter. The screen is redrawn only when ImService reports a change.
        if (requestCode == 3001) {
            String selectSessionAcctFrom = data.getStringExtra("selectSessionAcctFrom");
            PrivateLetterEntity newestLetter = (PrivateLetterEntity) data.getSerializableExtra("newestLetter");

            boolean hasUpdated = ImService.updateSelectSession(selectSessionAcctFrom, newestLetter);
            if (hasUpdated) {
                updateUX();
            }
        }
    }

    /**
     * 我的家头像框
     */
    public void showContactMyHome() {
        // The account number comes from the cloud session's my-home pic card. The final true
        // argument goes to ContactHomePop unchanged.
        long curHomeAcct = AppHelper.getCloudSession().getMyHomePicCard().getHomeAccount().getHomeAcctNo();
        new ContactHomePop(getActivity(), dm, curHomeAcct, true).showWindow();
    }

    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // The refresh work happens only when the fragment becomes visible.
        if (hidden) {
            //当隐藏的时候不做任何事
            return;
        }

        //取得FamilyPlusActivity对象
        FamilyPlusActivity fp = (FamilyPlusActivity) getActivity();
        // getActivity() is null while the fragment is detached. The cast assumes the host is
        // FamilyPlusActivity.
        if (fp != null) {
            fp.refreshImIndexFragment();
        }

    }

    //更新直播描述
    public void updateLiveDescView() {
        if (live_plus_desc == null) return;

        // For example, 3 live sessions show "最新 3", and an empty list shows "多人视频通话".
        int size = LivePlusService.liveSessionList.size();
        String tips = size > 0 ? "最新 " + size : "多人视频通话";
        live_plus_desc.setText(tips);
    }

    public void talk2HelpDesk() {
        // The flag is cleared before the detail screen opens, so the footer tag is blanked at
        // once.
        ImService.haveHelpdeskMsg = false;
        updateHelpdeskView();

        PrivateLetterSessionEntity helpDeskSession = ImService.getHelpDeskLetterSession();

        Intent intent = new Intent(getActivity(), PrivateLettersDetailActivity.class);

        intent.putExtra("session", helpDeskSession);// 设置session会话
        intent.putExtra("fromType", "sessionlist");

        startActivityForResult(intent, 3001);
    }

    private void updateHelpdeskView() {
        if (help_msg_tag == null) return;
        // The tag text is shown only while ImService.haveHelpdeskMsg is set; otherwise it is
        // cleared to empty.
        if (ImService.haveHelpdeskMsg) {
            help_msg_tag.setText("[ 有消息 ]");
        } else {
            help_msg_tag.setText("");
        }
    }

}
