/*
 * Draws each entry of a list of string-keyed maps as an icon-and-label cell and reuses inflated
 * cells through a holder kept in each view's tag. getView reads "isSelect" to choose between the
 * "selectedImage" and "imageView" drawable ids and between black and gray text, then sizes the
 * icon and sets the "imageTitle" text. The maps are read by reference, so callers change a map's
 * entries and then call notifyDataSetChanged to redraw.
 */
package com.teltazo.android.ux.world;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltazo.android.R;
import com.teltazo.android.app.Utilities;

import java.util.List;
import java.util.Map;

public class TableBarAdapter extends BaseAdapter {

    private List<Map<String, Object>> listData;
    private Context mContext;
    /**
     * One holder field is shared by all getView calls; it only ever refers to the holder of the
     * cell currently being bound.
     */
    private ViewCache viewCache = null;

    public TableBarAdapter(Context context, List<Map<String, Object>> data) {
        mContext = context;
        listData = data;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the map, so anything that needs the entry must read the list
        // directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Map<String, Object> list = listData.get(position);
        if (convertView != null) {
            // A recycled cell brings back the holder stored in its tag by the setTag call at the
            // end of getView, so the child views are not looked up again.
            viewCache = (ViewCache) convertView.getTag();
        } else {
            LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.table_bar_item, null);
            viewCache = new ViewCache();

            viewCache.icon = (ImageView) convertView.findViewById(R.id.imageView);
            viewCache.lable = (TextView) convertView.findViewById(R.id.imageTitle);
        }
        // Each map must hold a Boolean "isSelect" and Integer drawable ids; a missing key or
        // another type throws when unboxed or cast.
        if ((Boolean) list.get("isSelect")) {
            viewCache.icon.setImageResource((Integer) list.get("selectedImage"));
            viewCache.lable.setTextColor(mContext.getResources().getColor(R.color.black));
        } else {
            viewCache.icon.setImageResource((Integer) list.get("imageView"));
            viewCache.lable.setTextColor(mContext.getResources().getColor(R.color.dropGray));
        }
        LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) viewCache.icon.getLayoutParams();
        // The icon's width and height are whatever Utilities.dip2px returns for 60 dp, halved and
        // truncated to an int.
        para.height = (int) (Utilities.dip2px(mContext, 60.0F) * 0.5);
        para.width = (int) (Utilities.dip2px(mContext, 60.0F) * 0.5);
        viewCache.icon.setLayoutParams(para);

        // Appending "" turns any title object into text; a missing title is shown as "null".
        viewCache.lable.setText(list.get("imageTitle") + "");
        convertView.setTag(viewCache);
        return convertView;
    }

    class ViewCache {
        ImageView icon;
        TextView lable;
    }
}
