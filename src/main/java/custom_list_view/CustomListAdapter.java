/*
 * Feeds a ListView with rows built from a list of NewsItem, each row showing the headline, the
 * reporter and the date. The adapter keeps the caller's list itself, so later changes to that list
 * show up only after a data-set change is signalled.
 */
package custom_list_view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitavo.mitavo.R;

import java.util.ArrayList;

public class CustomListAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<NewsItem> listData;

    public CustomListAdapter(Activity activity, ArrayList<NewsItem> listData) {
        this.activity = activity;
        this.listData = listData;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids follow positions and are not stable if items are inserted
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows handed back for reuse are filled again instead of inflated. attachToRoot is false
        // because the ListView attaches the row itself.
        if (convertView == null)
            convertView = activity.getLayoutInflater().inflate(R.layout.list_row_layout, parent, false);
        NewsItem item = listData.get(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(item.getHeadline());
        ((TextView) convertView.findViewById(R.id.reporter)).setText(item.getReporterName());
        ((TextView) convertView.findViewById(R.id.date)).setText(item.getdate());
        return convertView;
    }
}
