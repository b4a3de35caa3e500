/*
 * Shows one forum post and its replies in a RecyclerView as a fixed sequence of rows: an author
 * header at position 0, the title and content at position 1, one row per reply from position 2 on,
 * and an optional trailing footer. getItemCount and getItemViewType both derive that layout from
 * the shared PostDetailJsonItem and the hasFooter flag, and onBindViewHolder maps a position back
 * to a reply by subtracting 2. Avatar views are tagged with the user id as a string. loadImage
 * then either shows a bitmap already in the shared ImageLoader memory cache or starts a download
 * task that gets the RecyclerView and that tag.
 */
package com.gu.patientclient.forum;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.LevelListDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gu.appapplication.controller.ImageLoader;
import com.gu.appapplication.jsonbean.PostDetailJsonItem;
import com.gu.appapplication.jsonbean.PostDetailReplyJsonItem;
import com.gu.patientclient.R;
import com.gu.patientclient.tab.finddoctor.task.ListViewDownLoadDoctorPicTask;
import com.gu.widget.RichText;

public class DetailPostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes returned by getItemViewType and dispatched on in onCreateViewHolder and
     * onBindViewHolder; the two top types are tied to positions 0 and 1.
     */
    private static final int TOP_PERSON_ITEM = 0;
    private static final int TOP_CONTENT_ITEM = 1;
    private static final int NORMAL_ITEM = 2;
    private static final int FOOTER_ITEM = 3;
    /**
     * Suffixes appended to a floor number, a last-reply time, the post creation time and reply
     * counts or times before display.
     */
    private static final String FLOOR_SUFFIX = " 楼";
    private static final String LATEST_REPLY_SUFFIX = " 最新回复";
    private static final String POSTED_SUFFIX = " 发帖";
    private static final String REPLY_SUFFIX = " 回复";

    private LayoutInflater mLayoutInflater;
    private Context context;
    private boolean hasFooter;
    private ImageLoader loader;
    /**
     * Handed to each ListViewDownLoadDoctorPicTask together with the avatar's tag string.
     */
    private RecyclerView rv;
    /**
     * One shared click handler for the author header views and, for expert replies only, the reply
     * avatar and nickname area; views carry the user id as their tag.
     */
    private View.OnClickListener listener;

    /**
     * Post being shown. Its reply list is indexed as position minus 2, so the list must not change
     * between a count and a bind.
     */
    private PostDetailJsonItem data;

    public DetailPostAdapter(Context context, boolean hasFooter, PostDetailJsonItem data,
                             View.OnClickListener listener, RecyclerView rv) {
        this.data = data;
        this.context = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.rv = rv;
        this.hasFooter = hasFooter;
        this.listener = listener;
        // The image loader is a process-wide singleton, so its memory cache is shared with other
        // screens.
        loader = ImageLoader.getInstance();
    }

    /**
     * Empties the previous post's reply list before swapping in the new post. It sends no change
     * notification, so the caller must notify the adapter afterwards for the rows to redraw.
     */
    public void updateNewData(PostDetailJsonItem data) {
        clearData();
        this.data = data;
    }

    private void clearData() {
        // Only a non-empty list is cleared and detached; a null or empty list is left as it is.
        if (data != null && data.getReplyList() != null && !data.getReplyList().isEmpty()) {
            data.getReplyList().clear();
            data.setReplyList(null);
        }
    }

    @Override
    public int getItemCount() {
        // A post with no id yields no rows. A post with no replies shows just the two top rows.
        // Otherwise it is replies plus 2, plus 1 more for a footer, e.g. 3 replies with a footer
        // gives 6 rows.
        return data.getId() == null ? 0
                : data.getReplyList() == null || data.getReplyList().size() == 0 ? 2
                        : hasFooter ? data.getReplyList().size() + 3
                                : data.getReplyList().size() + 2;
    }

    /**
     * Footer rows bind nothing; the inflated layout is shown unchanged.
     */
    public class FooterHolder extends RecyclerView.ViewHolder {
        public FooterHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            long id;
            switch (holder.getItemViewType()) {
                // Author header: the nickname, reply count, creation time and an expert badge that
                // shows only when getIsZq() is 1.
                case TOP_PERSON_ITEM:
                    TopPersonItemHolder topPersonHolder = (TopPersonItemHolder) holder;
                    topPersonHolder.nickname_tv.setText(data.getNickname());
                    topPersonHolder.relpy_num_tv.setText(data.getReplycount() + REPLY_SUFFIX);
                    topPersonHolder.time_tv.setText(data.getCreateTime() + POSTED_SUFFIX);
                    topPersonHolder.isdoctor_top_tv.setVisibility(
                            data.getIsZq() == 1 ? View.VISIBLE : View.GONE);
                    // Only a non-null author id sets the tags and starts an avatar load. Without
                    // one, a recycled holder keeps its previous tags and image.
                    if (data.getUserid() != null) {
                        id = data.getUserid();
                        // This view is tagged with the id as a long, while the ripple layout and
                        // avatar get it as a string.
                        topPersonHolder.isdoctor_top_tv.setTag(id);
                        topPersonHolder.person_layoutripple.setTag(String.valueOf(data.getUserid()));
                        topPersonHolder.user_iv.setTag(String.valueOf(data.getUserid()));
                        // The avatar path nests the id under its remainder modulo 1000, e.g. id
                        // 123456 goes under segment 456 and then 123456.
                        loadImage("http://pic.avatars.example/u/" + (id % 1000L) + "/" + id
                                + "/avatar.jpg",
                                topPersonHolder.user_iv, String.valueOf(data.getUserid()));
                    }
                    break;
                case TOP_CONTENT_ITEM:
                    TopContentItemHolder topContentHolder = (TopContentItemHolder) holder;
                    topContentHolder.title_tv.setText(Html.fromHtml(data.getTitle()));
                    // Null content becomes empty. The regex strips CRLF followed by two tabs, one
                    // tab or none, trying the longest option first, so "a\r\n\t\tb" becomes "ab".
                    topContentHolder.content_tv.setRichText(data.getContents() == null ? ""
                            : data.getContents().replaceAll("\\r\\n\\t\\t|\\r\\n\\t|\\r\\n", ""));
                    // The latest-reply strip is hidden while the post has fewer than 5 replies.
                    // From 5 upward it is shown and filled only if a last reply exists.
                    if (data.getReplycount() < 5) {
                        topContentHolder.last_reply_ll.setVisibility(View.GONE);
                    } else {
                        topContentHolder.last_reply_ll.setVisibility(View.VISIBLE);
                        if (data.getLastReply() != null) {
                            topContentHolder.last_reply_time_tv.setText(
                                    data.getLastReply().getReplyTime() + LATEST_REPLY_SUFFIX);
                            topContentHolder.last_reply_nickname_tv
                                    .setText(data.getLastReply().getNickname());
                            topContentHolder.last_reply_content_tv
                                    .setText(data.getLastReply().getContent());
                            // getUserid() on the last reply is unboxed with no null check here,
                            // unlike the author and reply branches.
                            id = data.getLastReply().getUserid();
                            // The default drawable is set first so that a recycled row does not
                            // show another user's avatar while the new one is missing from the
                            // cache.
                            topContentHolder.last_reply_user_iv.setImageResource(R.drawable.doctor);
                            topContentHolder.last_reply_user_iv.setTag(String.valueOf(id));
                            loadImage("http://pic.avatars.example/u/" + (id % 1000L) + "/" + id
                                    + "/avatar.jpg",
                                    topContentHolder.last_reply_user_iv, String.valueOf(id));
                        }
                    }
                    break;
                case NORMAL_ITEM:
                    NormalItemHolder normalItemHolder = (NormalItemHolder) holder;
                    // Reply rows start at position 2, so reply index = position - 2, e.g. position
                    // 4 binds the third reply.
                    if (position > 1) {
                        PostDetailReplyJsonItem replyItem = data.getReplyList().get(position - 2);
                        // A null entry in the reply list leaves the recycled row's previous
                        // contents in place.
                        if (replyItem == null)
                            return;
                        normalItemHolder.isdoctor_tv
                                .setVisibility(data.getReplyList().get(position - 2).getIsExpert()
                                        == 1 ? View.VISIBLE : View.GONE);
                        // Expert replies (getIsExpert() == 1) get the shared listener, the blue
                        // nickname colour and background level 1. Others get no listener, the
                        // normal nickname colour and level 0. The nickname area is tagged with the
                        // user id.
                        if (data.getReplyList().get(position - 2).getUserid() != null) {
                            normalItemHolder.nickname_ll
                                    .setTag(data.getReplyList().get(position - 2).getUserid());
                            normalItemHolder.user_iv
                                    .setOnClickListener(
                                            data.getReplyList().get(position - 2).getIsExpert()
                                                    == 1 ? listener : null);
                            normalItemHolder.nickname_tv.setTextColor(data.getReplyList()
                                    .get(position - 2).getIsExpert() == 1
                                    ? context.getResources().getColor(R.color.blue_light_color)
                                    : context.getResources().getColor(
                                            R.color.forum_reply_nickname_color));
                            ((LevelListDrawable) normalItemHolder.nickname_ll.getBackground())
                                    .setLevel(data.getReplyList().get(position - 2)
                                            .getIsExpert() == 1 ? 1 : 0);
                            normalItemHolder.nickname_ll
                                    .setOnClickListener(
                                            data.getReplyList().get(position - 2).getIsExpert()
                                                    == 1 ? listener : null);
                        } else {
                            // With no user id, tags and listeners are cleared so that a recycled
                            // row cannot fire clicks for a previous user.
                            normalItemHolder.nickname_ll.setTag(null);
                            normalItemHolder.user_iv.setOnClickListener(null);
                            normalItemHolder.nickname_ll.setOnClickListener(null);
                        }
                        // The floor label is the reply's floor value plus the floor suffix.
                        normalItemHolder.reply_floor_num_tv.setText(
                                data.getReplyList().get(position - 2).getFloor() + FLOOR_SUFFIX);
                        normalItemHolder.nickname_tv.setText(replyItem.getNickname());
                        normalItemHolder.reply_content_tv.setText(replyItem.getContent());
                        normalItemHolder.time_tv.setText(replyItem.getReplyTime() + REPLY_SUFFIX);
                        // Same avatar path rule as the header, keyed by the reply author's id.
                        if (replyItem.getUserid() != null) {
                            id = replyItem.getUserid();
                            normalItemHolder.user_iv.setImageResource(R.drawable.doctor);
                            normalItemHolder.user_iv.setTag(String.valueOf(id));
                            loadImage("http://pic.avatars.example/u/" + (id % 1000L) + "/" + id
                                    + "/avatar.jpg",
                                    normalItemHolder.user_iv, String.valueOf(id));
                        } else {
                            // Rows without a user id show the default drawable and drop the tag.
                            normalItemHolder.user_iv.setImageResource(R.drawable.doctor);
                            normalItemHolder.user_iv.setTag(null);
                        }
                    } else {
                        return;
                    }
                    break;
                case FOOTER_ITEM:
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Positions 0 and 1 are always the top rows. Without a footer, every later position is a
     * reply. With a footer, the position just after the last reply (list size + 2) is the footer,
     * e.g. 3 replies puts the footer at 5.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TOP_PERSON_ITEM;
        } else if (position == 1) {
            return TOP_CONTENT_ITEM;
        } else if (!hasFooter) {
            return NORMAL_ITEM;
        } else if (hasFooter && data.getReplyList() != null) {
            if (position != data.getReplyList().size() + 2) {
                return NORMAL_ITEM;
            } else {
                return FOOTER_ITEM;
            }
        }
        // Reached only when there is a footer and no reply list, where getItemCount reports just
        // the two top rows.
        return FOOTER_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflates the layout matching the view type without attaching it to the parent. An
        // unknown type yields null.
        return viewType == TOP_PERSON_ITEM ? new TopPersonItemHolder(mLayoutInflater
                .inflate(R.layout.list_reply_card_post_person_item, parent, false))
                : viewType == TOP_CONTENT_ITEM
                        ? new TopContentItemHolder(mLayoutInflater.inflate(
                                R.layout.list_reply_card_post_person_content_item, parent, false))
                        : viewType == NORMAL_ITEM ? new NormalItemHolder(mLayoutInflater
                                .inflate(R.layout.list_reply_card_item, parent, false))
                                : viewType == FOOTER_ITEM ? new FooterHolder(mLayoutInflater
                                        .inflate(R.layout.recyclerview_footer_layout, parent, false))
                                        : null;
    }

    /**
     * Holder for row 0. The expert badge and the whole person area get the shared listener once,
     * when the holder is created.
     */
    class TopPersonItemHolder extends RecyclerView.ViewHolder {
        TextView isdoctor_top_tv;// 楼主是否是专家标识;
        RelativeLayout person_layoutripple;
        ImageView user_iv; // 用户头像
        TextView nickname_tv; // 用户昵称标签
        TextView time_tv; // 发帖时间
        TextView relpy_num_tv; // 回帖数
        public TopPersonItemHolder(View rootView) {
            super(rootView);
            isdoctor_top_tv = (TextView) rootView.findViewById(R.id.isdoctor_top_tv);
            isdoctor_top_tv.setOnClickListener(listener);
            person_layoutripple = (RelativeLayout) rootView.findViewById(R.id.person_layoutripple);
            person_layoutripple.setOnClickListener(listener);
            user_iv = (ImageView) rootView.findViewById(R.id.user_iv);
            nickname_tv = (TextView) rootView.findViewById(R.id.nickname_tv);
            time_tv = (TextView) rootView.findViewById(R.id.time_tv);
            relpy_num_tv = (TextView) rootView.findViewById(R.id.relpy_num_tv);
        }
    }
    
    /**
     * Holder for row 1, including the latest-reply strip that onBindViewHolder hides or fills.
     */
    class TopContentItemHolder extends RecyclerView.ViewHolder {
        LinearLayout last_reply_ll; // 最新回复区域
        RichText content_tv; // 楼主发帖的内容;
        TextView title_tv; // 楼主发帖的标题
        TextView last_reply_time_tv; // 最新回复帖子的时间
        ImageView last_reply_user_iv; // 最新回复帖子回复人的头像
        TextView last_reply_nickname_tv; // 最新回复帖子回复人的昵称
        TextView last_reply_content_tv; // 最新回复帖子回复内容

        public TopContentItemHolder(View rootView) {
            super(rootView);
            last_reply_ll = (LinearLayout) rootView.findViewById(R.id.last_reply_ll);
            content_tv = (RichText) rootView.findViewById(R.id.content_tv);
            title_tv = (TextView) rootView.findViewById(R.id.title_tv);
            last_reply_time_tv = (TextView) rootView.findViewById(R.id.last_reply_time_tv);
            last_reply_nickname_tv = (TextView) rootView
                    .findViewById(R.id.last_reply_nickname_tv);
            last_reply_content_tv = (TextView) rootView
                    .findViewById(R.id.last_reply_content_tv);
            last_reply_user_iv = (ImageView) rootView.findViewById(R.id.last_reply_user_iv);
        }
    }
    
    /**
     * Holder for reply rows. Click listeners are not set here but on every bind, because they
     * depend on whether the reply is from an expert.
     */
    class NormalItemHolder extends RecyclerView.ViewHolder {
        LinearLayout nickname_ll; // 整个昵称父布局
        TextView isdoctor_tv; // 是否是专家标志
        TextView reply_floor_num_tv; // 回复的楼层
        ImageView user_iv; // 用户头像
        TextView nickname_tv; // 用户标签
        TextView time_tv; // 回帖时间
        TextView reply_content_tv; // 回帖内容

        public NormalItemHolder(View rootView) {
            super(rootView);
            nickname_ll = (LinearLayout) rootView.findViewById(R.id.nickname_ll);
            isdoctor_tv = (TextView) rootView.findViewById(R.id.isdoctor_tv);
            reply_floor_num_tv = (TextView) rootView.findViewById(R.id.reply_floor_num_tv);
            user_iv = (ImageView) rootView.findViewById(R.id.user_iv);
            nickname_tv = (TextView) rootView.findViewById(R.id.nickname_tv);
            time_tv = (TextView) rootView.findViewById(R.id.time_tv);
            reply_content_tv = (TextView) rootView.findViewById(R.id.reply_content_tv);
        }
    }

    /**
     * On a cache hit the bitmap is set directly. On a miss the view is not updated here; the task
     * gets the url, the tag string and the RecyclerView.
     */
    private void loadImage(String url, ImageView iv, final String keytag) {
        Bitmap bm;
        if ((bm = loader.getBitmapFromMemCache(url)) != null) {
            iv.setImageBitmap(bm);
        } else {
            // 如果本地还没缓存该图片,就去异步下载
            ListViewDownLoadDoctorPicTask task = new ListViewDownLoadDoctorPicTask(url, keytag,
                    rv);
            // A fresh task runs for every bind that misses the cache, including repeated binds of
            // the same url.
            task.execute();
        }
    }

}
