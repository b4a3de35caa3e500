/*
 * Tests DetailPostAdapter against one post built from JSON. The adapter is laid out in a
 * RecyclerView tall enough to bind every row, and the test checks the author row, the body row,
 * one row per reply and the optional footer. It also covers how expert replies are marked and made
 * clickable, and that avatars arrive through the image cache. A post whose id is null yields no
 * rows.
 */
package com.gu.patientclient.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gu.appapplication.controller.ImageLoader;
import com.gu.appapplication.jsonbean.PostDetailJsonItem;
import com.gu.appapplication.jsonbean.PostDetailReplyJsonItem;
import com.gu.patientclient.BackendTest;
import com.gu.patientclient.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DetailPostAdapterTest extends BackendTest {

	/**
	 * Every view handed to the adapter's click callback, in order.
	 */
	private final List<View> clicked = new ArrayList<>();
	private RecyclerView rv;

	/** A post by 10001: replies by 202 and by the expert 203; last reply by 204. */
	private PostDetailJsonItem post(String id, int replycount) {
		// Ids are spliced into the JSON unquoted, so passing "null" gives a post without an id.
		// Rows: 0 author, 1 body, 2 and 3 the two replies, 4 the footer when requested.
		return new Gson().fromJson("{\"id\":" + id + ",\"userid\":10001,\"nickname\":\"张小明\",\"title\":\"<b>头痛</b>\","
				+ "\"contents\":\"<p>一周了</p>\\r\\n\",\"replycount\":" + replycount
				+ ",\"isZq\":0,\"lastReply\":{\"userid\":204,\"nickname\":\"刘芳\",\"content\":\"多喝水\",\"replyTime\":\"03-03\"},"
				+ "\"replyList\":[{\"userid\":202,\"nickname\":\"陈静\",\"content\":\"同问\",\"replyTime\":\"03-01\",\"floor\":1},"
				+ "{\"userid\":203,\"nickname\":\"王建国\",\"content\":\"多休息\",\"replyTime\":\"03-02\",\"floor\":2,\"isExpert\":1}]}",
				PostDetailJsonItem.class);
	}

	private View row(int position) {
		// Works only for rows that have been laid out, hence the tall layout in show.
		return rv.findViewHolderForAdapterPosition(position).itemView;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private void show(PostDetailJsonItem data, boolean footer) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		rv = new RecyclerView(activity);
		rv.setLayoutManager(new LinearLayoutManager(activity));
		rv.setAdapter(new DetailPostAdapter(activity, footer, data, clicked::add, rv));
		// An exact 480 by 8000 pixel size lets the layout manager bind every row at once, so no
		// holder lookup returns null.
		rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 480, 8000);
	}

	private static boolean shows(ImageView iv, String url) {
		// Passes only once the loader has cached the bitmap for this URL and that very bitmap
		// object is on the view, not a placeholder.
		Object cached = ImageLoader.getInstance().getBitmapFromMemCache(url);
		return cached != null && iv.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) iv.getDrawable()).getBitmap() == cached;
	}

	@Test
	public void postShowsAuthorBodyRepliesFooterAndLoadsAvatars() {
		show(post("7", 5), true);
		View author = row(0), body = row(1), plain = row(2), expert = row(3);
		assertEquals("张小明", text(author, R.id.nickname_tv));
		assertEquals("5 回复", text(author, R.id.relpy_num_tv));
		assertEquals("头痛", text(body, R.id.title_tv));
		// Html.fromHtml ends the paragraph with line breaks, which trim removes.
		assertEquals("一周了", text(body, R.id.content_tv).trim());
		assertEquals(View.VISIBLE, body.findViewById(R.id.last_reply_ll).getVisibility());
		assertEquals("多喝水", text(body, R.id.last_reply_content_tv));
		assertEquals("1 楼", text(plain, R.id.reply_floor_num_tv));
		assertEquals("同问", text(plain, R.id.reply_content_tv));
		assertEquals("王建国", text(expert, R.id.nickname_tv));
		assertTrue(rv.findViewHolderForAdapterPosition(4) instanceof DetailPostAdapter.FooterHolder);

		int blue = app.getResources().getColor(R.color.blue_light_color);
		assertEquals(blue, ((TextView) expert.findViewById(R.id.nickname_tv)).getCurrentTextColor());
		assertTrue(blue != ((TextView) plain.findViewById(R.id.nickname_tv)).getCurrentTextColor());
		assertEquals(View.VISIBLE, expert.findViewById(R.id.isdoctor_tv).getVisibility());
		assertEquals(1, expert.findViewById(R.id.nickname_ll).getBackground().getLevel());
		assertEquals(0, plain.findViewById(R.id.nickname_ll).getBackground().getLevel());
		for (View row : new View[] { plain, expert }) {
			row.findViewById(R.id.user_iv).performClick();
			row.findViewById(R.id.nickname_ll).performClick();
		}
		// Of the four clicks on the two reply rows, the callback gets two; the last one's tag is
		// the expert's user id as a Long.
		assertEquals(2, clicked.size());
		assertEquals(203L, clicked.get(1).getTag());

		String host = "http://pic.avatars.example/u/";
		// Avatars load on background threads, so the test waits; the expected URLs for users
		// 10001, 202 and 204 follow from this post's data.
		waitUntil(() -> shows((ImageView) author.findViewById(R.id.user_iv), host + "1/10001/avatar.jpg")
				&& shows((ImageView) plain.findViewById(R.id.user_iv), host + "202/202/avatar.jpg")
				&& shows((ImageView) body.findViewById(R.id.last_reply_user_iv), host + "204/204/avatar.jpg"));
	}

	@Test
	public void expertRowReboundToReplyWithoutUserIsNotClickable() {
		PostDetailJsonItem data = post("7", 5);
		show(data, true);
		// Replaces the first reply with an empty one, which has no user.
		data.getReplyList().set(0, new PostDetailReplyJsonItem());
		RecyclerView.ViewHolder expert = rv.findViewHolderForAdapterPosition(3);
		// Rebinds the expert holder to position 2, which maps to reply index 0, so the formerly
		// clickable views now show a reply without a user.
		rv.getAdapter().onBindViewHolder(expert, 2);
		expert.itemView.findViewById(R.id.user_iv).performClick();
		expert.itemView.findViewById(R.id.nickname_ll).performClick();
		assertTrue(clicked.isEmpty());
	}

	@Test
	public void latestReplyOnlyFromFiveRepliesAndNoIdNoRows() {
		show(post("8", 4), false);
		// Author, body and two replies, with no footer.
		assertEquals(4, rv.getAdapter().getItemCount());
		// A reply count of 4 hides the last-reply block that a count of 5 shows.
		assertEquals(View.GONE, row(1).findViewById(R.id.last_reply_ll).getVisibility());
		show(post("null", 5), true);
		assertEquals(0, rv.getAdapter().getItemCount());
	}
}
