/*
 * Covers the message list and the feedback form. Clicking a message row hides its unread mark and
 * opens the detail page, where the server marks the message read. The message is then deleted
 * through a confirmation dialog, and the list is refilled with 11 messages to check paging.
 * Feedback is refused without text and otherwise sent with the chosen category.
 */
package com.norvadex.idosuser.activity.usercenter;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvadex.idosuser.R;

import org.junit.Test;

public class NewsAndFeedBackTest extends UserCenterTestBase {

    @Test
    public void messagesShowUnreadOpenTheDetailAndAreDeleted() throws Exception {
        login("13800000001");
        NewsListActivity news = start(NewsListActivity.class);
        waitFor("messages", () -> rows(news, R.id.lv_news_list) == 1);
        View message = row(news, R.id.lv_news_list, 0);
        assertEquals("欢迎使用", text(message, R.id.tv_item_news_list_title));
        // The visible dot marks the message as unread.
        assertEquals(View.VISIBLE, message.findViewById(R.id.img_item_news_list_status).getVisibility());
        ((ListView) news.findViewById(R.id.lv_news_list)).performItemClick(message, 0, 0);
        // The dot is hidden on the row at once, before the detail page loads.
        assertEquals(View.INVISIBLE, row(news, R.id.lv_news_list, 0).findViewById(R.id.img_item_news_list_status).getVisibility());
        Intent open = next();
        assertEquals("1", open.getStringExtra("message_id"));
        assertEquals("1", open.getStringExtra("type_id"));
        NewsDetailActivity detail = start(NewsDetailActivity.class, open);
        waitFor("detail", () -> "欢迎使用智能加热站".equals(text(detail, R.id.tv_news_detail_content)));
        assertEquals("2024-01-01 09:00", text(detail, R.id.tv_news_detail_time));
        // Opening the detail sets the stored message to status 2.
        assertEquals(2, standIn.state().find("messages", "message_id", "1").get("status_id").getAsInt());

        // With one message there is no further page, so loading more only shows a toast.
        loadMore(news.findViewById(R.id.srl_news_list));
        waitFor("no more", () -> "暂无更多数据".equals(lastToast()));
        tap(row(news, R.id.lv_news_list, 0).findViewById(R.id.img_item_news_list_del));
        assertEquals("确定要删除这条消息吗？", text(popup(R.id.tv_base_window_hint)));
        tap(popup(R.id.tv_base_window_sure));
        waitFor("deleted", () -> rows(news, R.id.lv_news_list) == 0);
        assertEquals("删除成功", lastToast());
        // Deleting removes the message from the server's state, not only from the list.
        assertEquals(0, standIn.state().findAll("messages", "user_id", "1001").size());

        // Adds messages 2 to 12, 11 in all, under the state's lock. The first page holds 10, and
        // loading more must reach 11.
        synchronized (standIn.state()) {
            for (int i = 2; i <= 12; i++) {
                standIn.state().list("messages").add(new JsonParser().parse("{message_id:'" + i + "',user_id:'1001',title:'通知" + i
                        + "',content:'',type_id:1,status_id:2,plan_to_send_at:'2024-02-01 09:00'}"));
            }
        }
        NewsListActivity more = start(NewsListActivity.class);
        waitFor("page 1", () -> rows(more, R.id.lv_news_list) == 10);
        loadMoreAfterAFailure(more, R.id.srl_news_list, R.id.lv_news_list, 11);
    }

    @Test
    public void feedbackNeedsTextAndIsSentWithItsCategory() throws Exception {
        login("13800000001");
        FeedBackActivity feedBack = start(FeedBackActivity.class);
        tap(feedBack, R.id.tv_feed_back_submit);
        assertEquals("请输入您的体验或想法", lastToast());
        // The third image selects category 3.
        tap(feedBack, R.id.img_feed_back3);
        ((EditText) feedBack.findViewById(R.id.et_feed_back_content)).setText("希望增加夜间配送 & 更多餐品");
        tap(feedBack, R.id.tv_feed_back_submit);
        waitFor("sent", feedBack::isFinishing);
        assertEquals("提交成功，感谢您的反馈", lastToast());
        JsonObject sent = stored("feedbacks").get(0).getAsJsonObject();
        assertEquals(3, sent.get("category_id").getAsInt());
        // The text, including "&", reaches the server unchanged.
        assertEquals("希望增加夜间配送 & 更多餐品", sent.get("content").getAsString());
    }
}
