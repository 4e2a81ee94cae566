/*
 * Screen that shows the tag names of one industry group in a grid, with a radio group to switch
 * between groups. onCreate loads the group names and child tag lists from appInfo and, when there
 * are no child lists, passes those same list objects to HomeBO to fetch data. The checked radio
 * button sets groupId, which picks both the child list shown in the grid and the group name sent
 * along when a tag is clicked. A clicked tag either opens hotel booking, goes back to a caller
 * that started this screen for a result, or opens a new tag list.
 */
package com.valrabex.discountshop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valrabex.R;
import com.valrabex.base.BaseActivity;
import com.valrabex.hotelbooking.HotelBooking;

import java.util.List;

public class DiscountShopClassificationActivity extends BaseActivity {

    private Button back;
    private GridView gridView;
    private RadioGroup radioGroup;
    private DiscountShopClassificationGridAdapter gridAdapter;

    private HomeBO homeBO;
    private DiscountShopListBO listBO;

    private List<String> groups;
    private List<List<String>> childs;
    private int groupId;
    private String industry;// eg:美食、娱乐...

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        homeBO = HomeBO.getInstance();
        listBO = DiscountShopListBO.getInstance();

        gridAdapter = new DiscountShopClassificationGridAdapter(this);
        // gridView is only assigned in initView, so it must already have run by this point or this
        // line throws.
        gridView.setAdapter(gridAdapter);
        gridView.setSelector(R.color.classification_child_background);

        groups = appInfo.getClassificationGroups();
        childs = appInfo.getClassificationChilds();

        // 分类数据为空时重新获取
        if (childs.size() == 0) {
            // The lists handed over are the ones this screen keeps, so getChilds reads whatever
            // this call puts into them.
            homeBO.connCityAllTabs(this, groups, childs);
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.classification_list);

        back = (Button) findViewById(R.id.classification_back);
        gridView = (GridView) findViewById(R.id.classification_gridview);
        radioGroup = (RadioGroup) findViewById(R.id.classification_radiogroup);

        // The industry extra only preselects a radio button; a null extra leaves the layout's own
        // checked state.
        industry = getIntent().getStringExtra("industry");

        if (industry != null) {
            // An industry name outside the four listed falls back to index 0, the first radio
            // button.
            int grpIndex = 0;

            if (industry.equals("美食")) {
                grpIndex = 0;
            } else if (industry.equals("娱乐")) {
                grpIndex = 1;
            } else if (industry.equals("丽人")) {
                grpIndex = 2;
            } else if (industry.equals("生活服务")) {
                grpIndex = 3;
            }

            // getChildAt returns null for an index past the group's children, hence the null
            // check.
            RadioButton radioButton = (RadioButton) radioGroup.getChildAt(grpIndex);

            if (radioButton != null)
                radioButton.setChecked(true);
        }
    }

    @Override
    protected void setViewListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                String tabName = gridAdapter.getItem(position);

                // The hotel tag leaves for hotel booking instead of a tag list and finishes, so
                // pressing back does not return here.
                if (tabName.compareTo("酒店") == 0) {
                    Intent intent = new Intent(DiscountShopClassificationActivity.this, HotelBooking.class);
                    startActivity(intent);
                    finish();

                } else {
                    // The group name comes from the selected tab's groupId, not the industry
                    // extra, and is null when groups is shorter than that index. A list that
                    // asked for a tag gets it back; otherwise the tag opens a new list.
                    String industry = getGroup(groupId);
                    // getCallingActivity is non-null only when this screen was started for a
                    // result.
                    if (getCallingActivity() != null) {
                        setResult(RESULT_OK, new Intent().putExtra("tabname", tabName).putExtra("industry", industry));
                        finish();
                    } else {
                        listBO.openTagList(DiscountShopClassificationActivity.this, tabName, industry);
                    }
                }
            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                expansionChecked(checkedId);
            }
        });
    }

    /**
     * Returns null instead of throwing when the lists are missing or too short, for example
     * position 4 when only four child lists exist.
     */
    private List<String> getChilds(int position) {
        return (childs == null || childs.size() <= position) ? null : childs.get(position);
    }

    private String getGroup(int position) {
        return (groups == null || groups.size() <= position) ? null : groups.get(position);
    }

    // 扩张点击
    private void expansionChecked(int checkedId) {
        // An id with no case, such as -1 when no button is checked, keeps the previous groupId,
        // which starts at 0.
        switch (checkedId) {
        case R.id.classification_radiogroup_food:
            groupId = 0;
            break;
        case R.id.classification_radiogroup_entertainment:
            groupId = 1;
            break;
        case R.id.classification_radiogroup_beauty:
            groupId = 2;
            break;
        case R.id.classification_radiogroup_life:
            groupId = 4;
            break;
        }

        // The grid is refreshed on every call, even when groupId did not change.
        gridAdapter.setList(getChilds(groupId));
    }

    @Override
    protected void setViewValue() {
        // Runs the same path as a user selection, so the grid matches whichever button is checked
        // when the screen starts.
        expansionChecked(radioGroup.getCheckedRadioButtonId());
    }

    @Override
    protected void onDestroy() {
        // Drops the list, adapter and view references before the base class tears down; System.gc
        // only requests a collection.
        groups = null;
        childs = null;

        gridAdapter.clear();
        gridAdapter = null;
        gridView = null;

        System.gc();

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
