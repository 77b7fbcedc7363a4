/*
 * Lists the String values of a LongSparseArray in index order, one row per entry, shown in the
 * text1 TextView of the given layout. Count, items and ids are all read from the sparse array
 * rather than from the ArrayAdapter's own list, and each row's id is that entry's long key.
 */
package ixtetro.qiwo.com.babycare.log;

import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.ixtetro.R;

import butterknife.ButterKnife;

public class BucketAdapter extends ArrayAdapter {



    LongSparseArray<String> longSparseArray;

    int resource;

    public BucketAdapter(Context context, int resource, LongSparseArray<String> longSparseArray) {
        // The superclass gets no list, so its own storage stays empty and the overrides below
        // supply all the data.
        super(context,resource);
        this.resource = resource;
        this.longSparseArray = longSparseArray;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder=null;
        // Recycled rows carry their ViewHolder in the tag, so the TextView lookup runs only when a
        // row is first inflated.
        if(convertView!=null){
            viewHolder=(ViewHolder)convertView.getTag();
        }else{
            convertView= LayoutInflater.from(getContext()).inflate(resource,parent,false);
            viewHolder=new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        viewHolder.bucketName.setText(longSparseArray.valueAt(position));

        return convertView;
    }



    class ViewHolder{
        TextView bucketName;

        public ViewHolder(View view){
            bucketName= (TextView) view.findViewById(R.id.text1);
            ButterKnife.inject(this,view);
        }

    }


    @Override
    public int getCount() {
        return longSparseArray.size();
    }

    @Override
    public boolean hasStableIds() {
        // Ids are the sparse-array keys, so a row keeps its id when entries before it shift.
        return true;
    }

    @Override
    public long getItemId(int position) {
        return longSparseArray.keyAt(position);
    }

    @Override
    public Object getItem(int position) {
        return longSparseArray.valueAt(position);
    }

}
