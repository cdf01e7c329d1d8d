/*
 * Adapts the found BluetoothDevice list to rows of the device_item layout, each with a name and a
 * radio mark. The mark is chosen by comparing each row's position with the activity's selected
 * index, so a change of selection shows after the list is refreshed. Rows are recycled through a
 * DeviceViewHolder kept in the view tag.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavik.one.activity.R;
import com.lanvavik.one.activity.SearchDeviceActivity;

import java.util.ArrayList;

/**
 * 发现的设备列表适配器
 */
public class DeviceListAdapter extends BaseAdapter {
    /**
     * 所属的Activity
     */
    final SearchDeviceActivity activity;

    /**
     * 设备列表
     */
    ArrayList devices;

    /**
     * 用于解析布局文件的LayoutInflater
     */
    LayoutInflater inflater;

    /**
     * 构造
     *
     * @param activity 所属的Activity
     * @param context  上下文
     * @param list     初始设备列表
     */
    public DeviceListAdapter(SearchDeviceActivity activity, Context context, ArrayList list) {
        super();
        this.activity = activity;
        inflater = LayoutInflater.from(context);
        // The list is stored by reference, so devices added to it by the activity show on the next
        // refresh.
        devices = list;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        // A null list counts as empty, so getView is never called and its unchecked get is not
        // reached.
        return devices != null ? devices.size() : 0;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return devices != null ? (BluetoothDevice) devices.get(position) : null;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BluetoothDevice device = (BluetoothDevice) devices.get(position);
        DeviceViewHolder holder = null;
        // A new row is inflated only when no recycled view is offered; otherwise the holder saved
        // in its tag gives the child views without searching for them again.
        if (convertView == null) {
            holder = new DeviceViewHolder(this);
            convertView = inflater.inflate(R.layout.device_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.name = (TextView) convertView.findViewById(R.id.tv_device);
            holder.choose = (ImageView) convertView.findViewById(R.id.iv_choose);
            convertView.setTag(holder);
        } else {
            holder = (DeviceViewHolder) convertView.getTag();
        }
        // Both branches set an image, because a recycled row still shows the mark of the device it
        // showed before. For example, with selected index 2, only the row at position 2 gets
        // radio_select.
        if (SearchDeviceActivity.getSelectedIndex(activity) == position) {
            holder.choose.setImageResource(R.drawable.radio_select);
        } else {
            holder.choose.setImageResource(R.drawable.radio_normal);
        }
        holder.name.setText(device.getName());
        return convertView;
    }
}
