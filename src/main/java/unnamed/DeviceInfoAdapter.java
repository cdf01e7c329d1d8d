/*
 * Adapts a list of AboutItem entries to rows of the device_info layout, each showing a title and a
 * content text in MyApp.cnTypeface. Rows are recycled through an ItemViewHolder kept in the view
 * tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvavik.one.activity.AboutActivity;
import com.lanvavik.one.activity.MyApp;
import com.lanvavik.one.activity.R;

import java.util.ArrayList;

/**
 * The list passed in is held by reference, so later changes to it appear once the adapter is told
 * to refresh.
 */
public class DeviceInfoAdapter extends BaseAdapter {

    final AboutActivity activity;

    LayoutInflater inflater = null;
    Context context = null;
    ArrayList infos = null;

    public DeviceInfoAdapter(AboutActivity activity, Context context, ArrayList infos) {
        super();
        this.activity = activity;
        inflater = LayoutInflater.from(this.activity);
        this.context = context;
        this.infos = infos;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return infos != null ? infos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return infos != null ? (AboutItem) infos.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder = null;
        if (convertView == null) {
            // The typeface is set only when a row is inflated; a recycled row keeps the one it
            // already has.
            holder = new ItemViewHolder(this);
            convertView = inflater.inflate(R.layout.device_info, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.name_txt);
            holder.valueView = (TextView) convertView.findViewById(R.id.info_txt);
            holder.titleView.setTypeface(MyApp.cnTypeface);
            holder.valueView.setTypeface(MyApp.cnTypeface);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        // Unlike getItem, this line reads infos without a null check, so it is reached only when
        // getCount returned more than zero.
        AboutItem item = (AboutItem) infos.get(position);
        holder.titleView.setText(item.getTitle());
        holder.valueView.setText(item.getContent());
        return convertView;
    }
}
