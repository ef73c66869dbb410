/*
 * Lists help topics and opens one on tap. onCreate wires a ListViewDataAdapter that renders
 * HelpEntity items through HelpCenterHorlder, then asks RequestTask for the help list. The
 * response listener parses each entry into a HelpEntity and appends it to the adapter, and
 * selecting a row passes that entry's id to HelpDetailsActivity in the extra "id".
 */
package cn.prilatec.kuxi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.entity.HelpEntity;
import cn.prilatec.kuxi.holder.HelpCenterHorlder;
import cn.prilatec.kuxi.interfaces.OnListItemSelectListener;
import cn.prilatec.kuxi.request.RequestTask;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.xdroid.functions.holder.ListViewDataAdapter;
import com.xdroid.functions.request.JsonData;
import com.xdroid.request.extension.XDroidRequest;
import com.xdroid.request.extension.config.DataType;
import com.xdroid.request.extension.impl.OnRequestListenerAdapter;

public class HelpCenterActivity extends BaseActivity {
   @ViewInject(R.id.listView_help)
    private ListView listView_help;

    private ListViewDataAdapter<HelpEntity> helpAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleView("帮助中心", true);
        setContentView(R.layout.activity_help_center);
        ViewUtils.inject(this);
        initView();
        // The request starts only after initView, so the adapter already exists when onDone
        // appends to it.
        RequestTask.getInstance().getHelpCenter(this, new onRequestListener());
    }



    private void initView() {
        helpAdapter=new ListViewDataAdapter<HelpEntity>();
        helpAdapter.setViewHolderClass(this, HelpCenterHorlder.class);
        listView_help.setAdapter(helpAdapter);

        // The listener is registered through a static method on the holder class, not on the
        // ListView itself.
        HelpCenterHorlder.setOnListItemSelectListener(new OnListItemSelectListener<HelpEntity>() {
            @Override
            public void onlistItemSelect(int position, HelpEntity itemData) {
                Intent intent=new Intent();
                Bundle bundle=new Bundle();
                // HelpDetailsActivity reads this id back to pick its title and fetch the matching
                // article.
                bundle.putString("id",itemData.getId());
                intent.putExtras(bundle);
                intent.setClass(HelpCenterActivity.this,HelpDetailsActivity.class);
                HelpCenterActivity.this.startActivity(intent);
            }
        });
    }
    private class onRequestListener extends OnRequestListenerAdapter<Object> {
        @Override
        public void onDone(XDroidRequest<?> request, String result, DataType dataType) {
            super.onDone(request, result, dataType);
            // A missing or empty "help_list" leaves the list empty; each response appends, so a
            // second reply would add its entries after the first ones.
            JsonData jsonData = JsonData.create(result).optJson("help_list");
            if (jsonData != null && jsonData.length() > 0) {
                for (int i = 0; i < jsonData.length(); i++) {
                    JsonData data = jsonData.optJson(i);
                    String id=data.optString("id");
                    String titile=data.optString("title");
                    HelpEntity helpEntity=new HelpEntity(id,titile);
                   helpAdapter.append(helpEntity);
                }
            }
        }
    }
}
