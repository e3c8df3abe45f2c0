/*
 * Builds an InfoPage_System over itemList, the same list InfoAdapter reads, populates it once in
 * onCreate and binds the adapter to the list view. A Runnable on the Handler then calls
 * refreshPage every second and notifies the adapter only when that call reports a change. onResume
 * starts the loop and onPause removes it, so no refresh runs while the screen is hidden.
 */
package com.bratato.smartupdate;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bratato.smartupdate.info.HelperClass;
import com.bratato.smartupdate.info.InfoPage;
import com.bratato.smartupdate.info.InfoPage_System;

import java.util.ArrayList;

/**
 * Shows the system page of the info package, one row per field. While the screen is shown the
 * page is refreshed every second, and the list is redrawn when a value changed.
 */
public class SystemDetailsActivity extends Activity {
    ListView lv;
    ImageButton ib_back;
    TextView textTitle;
    /**
     * Shared by page and adapter: the page is handed this list, and the adapter's count, items and
     * rows all read it, so both must keep using this one instance.
     */
    ArrayList<InfoPage.ListItem> itemList = new ArrayList<>();
    InfoPage_System page;
    InfoAdapter adapter;
    Handler handler = new Handler();
    /**
     * Each run schedules the next one itself, which keeps a one-second cycle until removeCallbacks
     * in onPause; the redraw is skipped when refreshPage returns false.
     */
    Runnable refresh = new Runnable() {
        @Override
        public void run() {
            if (page.refreshPage()) {
                adapter.notifyDataSetChanged();
            }
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_details);

        textTitle = (TextView) findViewById(R.id.textTitle);
        textTitle.setText(HelperClass.getPageTitle(this, HelperClass.PAGE_SYSTEM));

        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
            }
        });

        // populatePage runs before the adapter is attached, so the list's first draw already sees
        // the page's initial state.
        page = new InfoPage_System(itemList, this);
        page.populatePage();
        lv = (ListView) findViewById(R.id.placelist);
        adapter = new InfoAdapter(this);
        lv.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first refresh comes one second after the screen is shown, and the values from
        // onCreate stay until then. Each onResume posts once, matched by the removal in onPause,
        // so two loops never run side by side.
        handler.postDelayed(refresh, 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(refresh);
    }

    /**
     * Adapter over itemList: the field above its value.
     */
    public class InfoAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public InfoAdapter(Context c) {
            mInflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public Object getItem(int position) {
            return itemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, as rows have no stable key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a row is inflated and its holder stored as the tag only when the
            // list offers no old row, otherwise the tagged holder spares the findViewById calls.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_info, null);
                holder = new ViewHolder();
                holder.txtField = (TextView) convertView.findViewById(R.id.txtField);
                holder.txtValue = (TextView) convertView.findViewById(R.id.txtValue);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            InfoPage.ListItem item = itemList.get(position);
            holder.txtField.setText(item.field);
            holder.txtValue.setText(item.value);
            return convertView;
        }

        class ViewHolder {
            TextView txtField;
            TextView txtValue;
        }
    }
}
