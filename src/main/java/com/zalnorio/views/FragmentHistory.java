/*
 * Shows the browser history as an expandable list inside a panel that slides in from the top, and
 * lets the user open a past page or clear the whole history. onCreateView inflates the layout,
 * takes the shared History from Browser and hands off to initView. initView binds the views,
 * builds the adapter groups and wires the listeners, and does none of this when no History is
 * available. Opening a page and clearing both go through the hosting HistoryActivity, captured in
 * onCreateView, which also supplies the analytics tracker. closeHistory does the reverse: it
 * slides the panel out and removes this fragment once the animation ends.
 */
package com.zalnorio.views;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnorio.DMApplication;
import com.zalnorio.R;
import com.zalnorio.browser.Browser;
import com.zalnorio.browser.History;
import com.zalnorio.utils.Animations;
import com.zalnorio.utils.ToastUtils;
import com.zalnorio.views.adapters.HistoryGroupAdapter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class FragmentHistory extends Fragment {

    public static final String TAG = FragmentHistory.class.getSimpleName();

    /**
     * Root of the inflated history layout; the cast at inflation means the layout's root must be a
     * LinearLayout.
     */
    private ViewGroup view;
    private ExpandableListView historyList;
    private HistoryGroupAdapter adapter;
    private History history;
    private TextView clear;
    private ImageButton back;
    /**
     * Animated panel inside the layout. The onCreateView parameter of the same name shadows it
     * there, so this field is only set in initView.
     */
    private ViewGroup container;
    /**
     * Host activity, cast in onCreateView, so the fragment only works when attached to a
     * HistoryActivity.
     */
    private HistoryActivity historyActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = (LinearLayout) inflater.inflate(R.layout.history, container, false);
        historyActivity = (HistoryActivity) getActivity();
        history = Browser.getHistory();
        initView();
        // Software layer for the whole layout from API 11 on, where setLayerType exists; the SDK
        // check guards the call that the NewApi suppression covers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        return view;
    }

    public void initView() {
        // Everything below needs the History. When it is null no view is bound, and container,
        // adapter and historyList stay null.
        if (history != null) {
            clear = (TextView) view.findViewById(R.id.history_clear_btn);
            back = (ImageButton) view.findViewById(R.id.history_close);
            container = (ViewGroup) view.findViewById(R.id.history_container);

            Animation.AnimationListener listener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Makes the panel visible once the 300 ms slide-in finishes.
                    getContainer().setVisibility(View.VISIBLE);
                }
            };

            Animations.slideInFromTop(getContainer(), listener, 300);

            clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker t = ((DMApplication) historyActivity.getApplication()).getTracker();
                    t.send(new HitBuilders.EventBuilder().setCategory("browser").setAction("history")
                            .setLabel("clear_history").build());
                    // Clears the shared History first, then refreshes the adapter, confirms with a
                    // toast and closes the host activity.
                    history.clear();
                    adapter.notifyDataSetChanged();
                    ToastUtils.display(historyActivity, R.string.history_clear_confirm_msg);
                    historyActivity.finish();
                    clear.setVisibility(View.GONE);
                }
            });

            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    historyActivity.finish();
                }
            });

            // Five labels in display order. The adapter takes them separately from the groups,
            // which History.createGroups builds from the day bounds 1, 7 and 30.
            String[] groupNames = {getActivity().getResources().getString(R.string.history_today),
                    getActivity().getResources().getString(R.string.history_last_7),
                    getActivity().getResources().getString(R.string.history_last_30),
                    getActivity().getResources().getString(R.string.history_older),
                    getActivity().getResources().getString(R.string.history_most_visited)};
            historyList = (ExpandableListView) view.findViewById(R.id.history_list);
            adapter = new HistoryGroupAdapter(getActivity());
            adapter.setGroups(history.createGroups(new int[]{1, 7, 30}));
            adapter.setGroupNames(groupNames);
            historyList.setAdapter(adapter);
            // Opens the first group, labelled as today, when the list appears.
            historyList.expandGroup(0);
            historyList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v,
                                            int groupPosition, long id) {
                    // Returning false leaves expand and collapse to the list's default handling.
                    return false;
                }
            });
            historyList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                            int childPosition, long id) {
                    Log.d(TAG, "click");
                    if (history != null) {
                        // The adapter's child id is narrowed to int and used as the History item
                        // id; an id with no matching item does nothing.
                        History.HistoryItem item = history.findById((int) id);
                        if (item != null) {
                            String url = item.getUrl();
                            Tracker t = ((DMApplication) historyActivity.getApplication()).getTracker();
                            t.send(new HitBuilders.EventBuilder().setCategory("browser").setAction("history")
                                    .setLabel("open_page_from_history").build());
                            // Opens the page by sending an ACTION_VIEW intent for the item's URL
                            // to Home, with the literal type string "settings".
                            Intent intent = new Intent(historyActivity, Home.class);
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.parse(url), "settings");
                            historyActivity.startActivity(intent);
                        }
                    }
                    return false;
                }
            });
            // Counts child rows over all groups, though only zero versus non-zero matters. With
            // child counts 0, 2 and 0 the count is 2 and the clear button is shown; with no
            // children at all it is hidden.
            int count = 0;
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                for (int j = 0; j < adapter.getChildrenCount(i); j++) {
                    count++;
                }
            }
            if (count == 0) {
                clear.setVisibility(View.GONE);
            } else {
                clear.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Slides the panel out over 400 ms. The panel is hidden and the fragment removed in a new
     * transaction only when the animation ends, so the removal waits for the animation. The panel
     * must already be bound by initView.
     */
    public void closeHistory() {
        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                getContainer().setVisibility(View.GONE);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.remove(FragmentHistory.this).commit();
            }
        };
        view.invalidate();
        Animations.slideOutToTop(getContainer(), listener, 400);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public ViewGroup getContainer() {
        // Null until initView has bound the views.
        return container;
    }

    public HistoryGroupAdapter getAdapter() {
        return adapter;
    }

}
