/*
 * Shows one help article chosen by the "id" extra. The id picks the title bar text and is sent to
 * RequestTask.getHelpDetails; the response listener then reads the "help_info" object and puts its
 * content into tv_content.
 */
package cn.prilatec.kuxi.activity;

import android.os.Bundle;
import android.widget.TextView;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.request.RequestTask;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.xdroid.functions.request.JsonData;
import com.xdroid.request.extension.XDroidRequest;
import com.xdroid.request.extension.config.DataType;
import com.xdroid.request.extension.impl.OnRequestListenerAdapter;

public class HelpDetailsActivity extends BaseActivity
{

    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @ViewInject(R.id.tv_content)
    private TextView tv_content;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        String id;
        id=getTextFromBundle("id");
        // Only ids "1", "2" and "3" set a title; any other id leaves setTitleView uncalled.
        if(id.equals("1"))
        {
            setTitleView("关于我们", true);
        }else if(id.equals("2"))
        {
            setTitleView("服务协议", true);
        }else if(id.equals("3"))
        {

            setTitleView("帮住中心", true);
        }
        setContentView(R.layout.actity_help_details);
        ViewUtils.inject(this);

        RequestTask.getInstance().getHelpDetails(this, id,new onRequestListener());
    }
    private class onRequestListener extends OnRequestListenerAdapter<Object> {
        @Override
        public void onDone(XDroidRequest<?> request, String result, DataType dataType) {
            super.onDone(request, result, dataType);
            JsonData jsonData = JsonData.create(result).optJson("help_info");
            // Nothing is shown when "help_info" is missing or empty; only the content field
            // reaches the screen, and the title bar keeps the text chosen in onCreate.
            if (jsonData != null && jsonData.length() > 0) {
                String title=jsonData.optString("title");
                String content=jsonData.optString("content");
                tv_content.setText(content);
            }
        }
    }
}
