/*
 * Builds its layout in code: a scrolling column of filter groups above an OK button. On creation
 * it loads the filter data for the url extra asynchronously. When the data arrives it is kept, and
 * each group is drawn as a title followed by a flow of tags. Tag clicks change the isSelected
 * flags inside that same data object, so OK returns the loaded object with the user's choice
 * marked in it rather than a separate selection.
 */
package com.tormelin.zone.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.NdSearchFilterData;
import com.tormelin.zone.adapter.creator.widget.BaseTagAdapter;
import com.tormelin.zone.adapter.creator.widget.FlowLayout;
import com.tormelin.zone.adapter.creator.widget.TagFlowLayout;

import app.url.ActionUrlParser;

/**
 * Filters for a search: the server's filter groups (extra "url") as tags to pick, one per group for
 * radio groups. OK returns the keyword (extra "searchkey") as "args_keyword" and the choice as
 * "args_filter".
 */
public class SearchFilterActivity extends BaseActivity {
    private final DataRequestManager dataRequestManager = new DataRequestManager();
    private LinearLayout groups;
    /**
     * Stays null until the load succeeds, so pressing OK before that returns a null filter.
     */
    private NdSearchFilterData filters;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        groups = new LinearLayout(this);
        groups.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(groups);
        // Height 0 with weight 1 lets the scroll view take all the height the button leaves, which
        // keeps OK at the bottom.
        root.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1));
        Button ok = new Button(this);
        ok.setText(R.string.search_filter_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("args_keyword", getIntent().getStringExtra("searchkey"));
                // The whole filter data goes into the result, unselected entries included; the
                // receiver reads the isSelected flags.
                data.putExtra("args_filter", filters);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        root.addView(ok);
        setContentView(root);
        String url = getIntent().getStringExtra("url");
        // The request id is parsed from the same url that is loaded.
        dataRequestManager.loadAsync(RefreshType.ACT, ActionUrlParser.parseActionId(url), url,
                NdSearchFilterData.class, null, null, new DataListener<NdSearchFilterData>() {
                    @Override
                    public void onPulled(int type, NdSearchFilterData result, LoadOptions options) {
                        filters = result;
                        showFilters();
                    }

                    // Errors and exceptions leave the groups empty and filters null.
                    @Override
                    public void onError(int type, int resultId, LoadOptions options) {
                    }

                    @Override
                    public void onException(int type, int resultId, LoadOptions options, Throwable e) {
                    }
                }, true);
    }

    private void showFilters() {
        // Earlier views are cleared so that a repeated call does not add the groups twice.
        groups.removeAllViews();
        if (filters == null || filters.searchFilters == null) {
            return;
        }
        for (final NdSearchFilterData.SearchFilter filter : filters.searchFilters) {
            // A group without entries is skipped entirely, title included.
            if (filter == null || filter.searchFilterInfos == null) {
                continue;
            }
            TextView title = new TextView(this);
            title.setText(filter.showFormName);
            groups.addView(title);
            final TagFlowLayout tags = new TagFlowLayout(this);
            tags.setAdapter(new BaseTagAdapter<NdSearchFilterData.SearchFilterInfo>(filter.searchFilterInfos) {
                @Override
                public View getView(FlowLayout parent, int position, NdSearchFilterData.SearchFilterInfo item) {
                    TextView tag = new TextView(parent.getContext());
                    tag.setText(item.name);
                    // The tag's look is taken from the data flag, so rebuilding the tags shows
                    // every change.
                    tag.setSelected(item.isSelected);
                    tag.setBackgroundResource(R.drawable.bg_form_tag_selector);
                    return tag;
                }
            });
            tags.setOnTagClickListener(new TagFlowLayout.OnTagClickListener<NdSearchFilterData.SearchFilterInfo>() {
                @Override
                public boolean onTagClick(View view, int position, NdSearchFilterData.SearchFilterInfo item,
                                          FlowLayout parent) {
                    boolean select = !item.isSelected;
                    // The new state is read before a radio group clears all of its entries.
                    // Clicking an unselected entry leaves it as the only selected one, and
                    // clicking the selected entry leaves none selected. In other groups only the
                    // clicked entry toggles.
                    if (filter.selectModel == NdDataConst.SelectModel.RADIO) {
                        for (NdSearchFilterData.SearchFilterInfo other : filter.searchFilterInfos) {
                            other.isSelected = false;
                        }
                    }
                    item.isSelected = select;
                    // Setting the same adapter again rebuilds the tags, so their selected look
                    // follows the changed flags.
                    tags.setAdapter(tags.getAdapter());
                    return true;
                }
            });
            groups.addView(tags);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the request manager together with the activity.
        dataRequestManager.destroy();
        super.onDestroy();
    }
}
