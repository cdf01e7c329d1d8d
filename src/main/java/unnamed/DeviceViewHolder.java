/*
 * Holds the child views of one device row, so DeviceListAdapter looks them up once at inflation
 * and reuses them when the row is recycled.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 设备列表项ViewHolder
 */
class DeviceViewHolder {
    /**
     * 所属的Adapter
     */
    final DeviceListAdapter adapter;

    /**
     * 设备图标
     */
    ImageView icon;

    /**
     * 设备名
     */
    TextView name;

    /**
     * 选择标记
     */
    ImageView choose;

    /**
     * 构造
     *
     * @param adapter 所属的Adapter
     */
    DeviceViewHolder(DeviceListAdapter adapter) {
        this.adapter = adapter;
    }
}
