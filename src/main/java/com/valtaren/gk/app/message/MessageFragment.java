/*
 * Shows a pull-to-refresh list of messages fetched through MessageModule, and opens a detail
 * dialog with a row's URL when that row is tapped. The fragment registers with NotificationCenter
 * in onCreate and unregisters in onDestroy, so tab-change notifications reach update for its whole
 * lifetime. loadData is the only fetch path: it runs once the activity exists, on every pull, and
 * again on a tab change only if the previous fetch failed. Both callback branches close the pull
 * indicator with the current time. A successful result replaces messageList wholesale and notifies
 * the adapter, whose rows read that shared field directly.
 */
package com.valtaren.gk.app.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtaren.gk.NotificationCenter;
import com.valtaren.gk.NotificationItem;
import com.valtaren.gk.R;
import com.valtaren.gk.callback.RestCallback;
import com.valtaren.gk.logic.MessageModule;
import com.valtaren.gk.model.GacObject;
import com.valtaren.gk.model.GacObjectList;
import com.valtaren.gk.model.message.MessageListResult;
import com.valtaren.gk.model.message.MessageResult;
import com.valtaren.gk.tools.DateUtils;
import com.valtaren.gk.widget.PullView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

public class MessageFragment extends Fragment implements Observer {

    private PullView mPullView;
    private ListView mListView;
    private MessageAdapter mMessageAdapter;
    /**
     * Created from the factory up front so the adapter has a list to read before the first fetch
     * returns; loadData later swaps the reference rather than filling this list.
     */
    private GacObjectList<MessageResult> messageList = GacObject.Factory.createList(MessageResult.class);
    /**
     * Set only by a failed fetch and cleared by update when it retries; a successful fetch does
     * not reset it.
     */
    private boolean dataLoadFail = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tied to the fragment's lifetime rather than its view's, matching the removal in
        // onDestroy.
        NotificationCenter.defaultCenter().addObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rkgk_message_view, container, false);
        mPullView = (PullView) view.findViewById(R.id.msg_list);
        mListView = (ListView) view.findViewById(R.id.home_listview);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();

        mMessageAdapter = new MessageAdapter();
        mListView.setAdapter(mMessageAdapter);

        // Every pull starts a new fetch, and either callback of that fetch ends the pull through
        // updatePullView.
        mPullView.setRefreshListener(new PullView.RefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationCenter.defaultCenter().deleteObserver(this);
    }

    private void loadData() {
        MessageModule.getMessageList(new RestCallback<MessageListResult>() {
            @Override
            public void onSuccess(MessageListResult result) {
                GacObjectList<MessageResult> messageListTmp = result.getMessageList();
                // A null list leaves the old rows on screen, but the pull indicator is still
                // closed below.
                if (messageListTmp != null) {
                    messageList = messageListTmp;
                    mMessageAdapter.notifyDataSetChanged();
                }
                updatePullView();
            }

            @Override
            public void onFailure(int restCode, Throwable throwable) {
                updatePullView();
                // Marks the failure so that the next tab-change notification can retry the fetch.
                dataLoadFail = true;
            }
        });
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof NotificationItem) {
            NotificationItem item = (NotificationItem) data;
            if (item.getType() == NotificationItem.TYPE_CHANGE_TAB) {
                // The payload is cast straight to Integer, so every TYPE_CHANGE_TAB notification
                // must carry an Integer message.
                int tabIndex = (Integer) item.getMessage();
                // reload only after a failed load, when the message tab is selected
                if (dataLoadFail) {
                    if (tabIndex == 3) {
                        loadData();
                        // Cleared as soon as the retry is issued; if that retry fails, onFailure
                        // sets it again.
                        dataLoadFail = false;
                    }
                }
            }
        }
    }

    private void updatePullView() {
        // The pattern gives two-digit month and day, then two spaces and a 24-hour time, used as
        // the last-updated label.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd  HH:mm");
        mPullView.endUpdate(dateFormat.format(new Date()));
    }

    /**
     * Every method reads the fragment's current messageList, so swapping that field and calling
     * notifyDataSetChanged is enough to redraw the rows.
     */
    class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messageList.size();
        }

        @Override
        public Object getItem(int position) {
            return messageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View view = convertView;
            // Only a new row inflates its layout and caches the four child views in a ViewHolder
            // tag; a recycled row reuses that tag.
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.rkgk_message_listview_item, null);
                viewHolder = new ViewHolder();
                viewHolder.avatarIV = (ImageView) view.findViewById(R.id.avatar_iv);
                viewHolder.nicknameTV = (TextView) view.findViewById(R.id.nickname_tv);
                viewHolder.timeTV = (TextView) view.findViewById(R.id.time_tv);
                viewHolder.contentTV = (TextView) view.findViewById(R.id.content_tv);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            MessageResult message = messageList.get(position);

            // Any value other than the empty string is handed to the image loader as the avatar
            // source.
            if (!"".equals(message.getSenderAvatar())) {
                ImageLoader.getInstance().displayImage(message.getSenderAvatar(), viewHolder.avatarIV);
            } else {
                // a recycled row drops the avatar of the sender it showed before
                ImageLoader.getInstance().cancelDisplayTask(viewHolder.avatarIV);
                viewHolder.avatarIV.setImageDrawable(null);
            }

            viewHolder.nicknameTV.setText(message.getSenderNickname());
            // getSendTime is treated as seconds and multiplied by 1000L to get milliseconds; the
            // long literal keeps the product from overflowing int, e.g. 1,700,000,000 s becomes
            // 1,700,000,000,000 ms.
            viewHolder.timeTV.setText(DateUtils.formatDate(message.getSendTime() * 1000L, "yyyy-MM-dd HH:mm:ss"));
            viewHolder.contentTV.setText(message.getMessageContent());
            // Captured as final so each row's click opens that row's URL; the listener is replaced
            // every time the row is bound again.
            final String url = message.getMessageUrl();
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    MessageDetailFragment.newInstance(url).show(ft, "message_detail");
                }
            });
            return view;
        }
    }

    class ViewHolder {
        ImageView avatarIV;
        TextView nicknameTV;
        TextView timeTV;
        TextView contentTV;
    }
}
