/*
 * Shows the installed activities that can view a web url as a three-column grid, lets the user
 * highlight one, and on OK opens the url given to setUrl in exactly that activity. onCreate
 * queries the package manager once into data, which both the adapter and the OK handler index with
 * mPrePosition. mPrePosition stays -1 until an item is tapped and is the only record of the
 * selection. setUrl has to be called before OK is pressed, otherwise OK only shows a prompt.
 */
package com.telvolio.webapp.dialog;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvolio.klnivrb.R;
import com.telvolio.webapp.utils.L;

import java.util.List;

public class BrowserListDialog extends DialogFragment implements View.OnClickListener{

    private RecyclerView mBrowserList;
    private LinearLayoutManager mLayoutManager;
    private BrowserAdapter mAdapter;
    private Button mCancel;
    private Button mOk;
    private PackageManager pm;
    private List<ResolveInfo> data;
    private LayoutInflater mInflater;
    /**
     * Index into data of the highlighted item, where -1 means nothing is chosen yet.
     */
    private int mPrePosition=-1;
    private String url;

    public BrowserListDialog() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE,0);
        // pm and mInflater are set here, before onCreateView builds the adapter that uses them.
        pm=getContext().getPackageManager();
        data=getInstalledBrowser();
        mInflater=LayoutInflater.from(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.browser_list_layout,container,false);
        mBrowserList= view.findViewById(R.id.rvBrowerList);
        mLayoutManager=new GridLayoutManager(getContext(),3);
        mAdapter=new BrowserAdapter();
        mBrowserList.setLayoutManager(mLayoutManager);
        mBrowserList.setAdapter(mAdapter);
        mCancel= view.findViewById(R.id.btnCancel);
        mOk= view.findViewById(R.id.btnOk);
        mCancel.setOnClickListener(this);
        mOk.setOnClickListener(this);
        return view;
    }

    /**
     * 从源中获取能打开Html的浏览器
     */
    private List<ResolveInfo> getInstalledBrowser() {
        // Matches activities that declare VIEW with the BROWSABLE category for a bare http scheme
        // uri; GET_INTENT_FILTERS only adds filter details to each result.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse("http://"));
        // An empty list gives an empty grid, and a null result is handled by getItemCount.
        return pm.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
    }

    /**
     * 浏览器列表适配器
     */
    class BrowserAdapter extends RecyclerView.Adapter<BrowserHolder>{


        @Override
        public BrowserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BrowserHolder(mInflater.inflate(R.layout.browser_list_item,parent,false));
        }

        @Override
        public void onBindViewHolder(final BrowserHolder holder, int position) {
            // The icon and label are loaded from the package manager on every bind rather than
            // cached.
            Drawable icon=data.get(position).activityInfo.loadIcon(pm);
            holder.appIcon.setImageDrawable(icon);
            holder.appName.setText(pm.getApplicationLabel(data.get(position).activityInfo.applicationInfo).toString());
            // A recycled view takes its highlight from mPrePosition, so an item scrolled back into
            // view shows the right state.
            holder.itemView.setSelected(position==mPrePosition);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection is tracked by layout position; the previously selected item is
                    // rebound to clear its highlight, whether or not its view is on screen.
                    if(mPrePosition!=holder.getLayoutPosition()){
                        if(mPrePosition>-1) mAdapter.notifyItemChanged(mPrePosition);
                        holder.itemView.setSelected(true);
                        mPrePosition=holder.getLayoutPosition();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return data==null ? 0 : data.size();
        }

    }

    /**
     * 浏览器列表项ViewHolders
     */
    class BrowserHolder extends RecyclerView.ViewHolder{
        ImageView appIcon;
        TextView appName;
        public BrowserHolder(View itemView) {
            super(itemView);
            appIcon= itemView.findViewById(R.id.ivAppIcon);
            appName= itemView.findViewById(R.id.tvAppName);
        }
    }

    public void setUrl(String url){
        this.url=url;
    }

    @Override
    public void onClick(View v) {
        // Cancel has no case of its own and goes straight to dismiss; OK dismisses too, except
        // when it returns early.
        switch (v.getId()){
            case R.id.btnOk:
               // Both a selection and a non-empty url are required; otherwise the dialog stays
               // open and shows a prompt.
               if(mPrePosition==-1 || TextUtils.isEmpty(url)){
                   Toast.makeText(getContext(),"请选择浏览器", Toast.LENGTH_SHORT).show();
                   return;
               }
               Intent intent=new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                // Setting the package and class makes the intent explicit, so it goes straight to
                // the chosen activity instead of asking the system to pick one.
                String packageName=data.get(mPrePosition).activityInfo.packageName;
                // The activity class comes from the browsable query result, the one that takes the url.
                String className = data.get(mPrePosition).activityInfo.name;
                L.d(className);
                intent.setClassName(packageName,className);
                getContext().startActivity(intent);
        }
        dismiss();
    }
}
