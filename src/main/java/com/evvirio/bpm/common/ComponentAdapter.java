/*
 * Turns a list of Component records into RecyclerView rows, where the layout resource given to the
 * constructor decides both which child views each holder looks up and which bind method fills
 * them. Several bind paths nest a new ComponentAdapter with another row layout inside a row's
 * RecyclerView, so portal blocks, work grids and news lists are all built by this class. Some rows
 * load data through Rx observables subscribed on a new thread and observed on the main thread;
 * others start activities or post EventData through EventHelper. Swipe rows need the
 * ItemTouchHelperExtension set before they are touched or tapped.
 */
package com.evvirio.bpm.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.app.LiveBosApplication;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.activity.BaseFragmentActivity;
import com.evvirio.bpm.common.http.BaseResponseHandler;
import com.evvirio.bpm.common.rxjava.BaseNetObserver;
import com.evvirio.bpm.common.utils.BitmapCut;
import com.evvirio.bpm.common.utils.CLJUtils;
import com.evvirio.bpm.common.utils.ImageUtils;
import com.evvirio.bpm.common.widget.touch.Extension;
import com.evvirio.bpm.common.widget.touch.ItemTouchHelperExtension;
import com.evvirio.bpm.custom.Interface.OnRecyclerViewItemClickListener;
import com.evvirio.bpm.custom.rxtools.view.RxToast;
import com.evvirio.bpm.daily.server.DailyServer;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.im.server.ImServer;
import com.evvirio.bpm.main.ViewActivity_;
import com.evvirio.bpm.main.server.NavServer;
import com.evvirio.bpm.model.AppItem;
import com.evvirio.bpm.model.PageInfo;
import com.evvirio.bpm.model.RetModel;
import com.evvirio.bpm.model.form.ObjectUILayout;
import com.evvirio.bpm.model.mould.BpmNews;
import com.evvirio.bpm.news.adapter.NewsRecycleAdapter;
import com.evvirio.bpm.news.server.NewsServer;
import com.evvirio.bpm.notify.db.dao.NotifyDao;
import com.evvirio.bpm.notify.server.NotifyServer;
import com.evvirio.bpm.object.server.ObjectDataParser;
import com.evvirio.bpm.schedule.server.ScheduleServer;
import com.evvirio.bpm.smack.db.ChatDao;
import com.evvirio.bpm.smack.ui.SmackChatActivity_;
import com.evvirio.bpm.workflow.WorkflowActivity;
import com.evvirio.bpm.workflow.model.WorkFlowMode;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.jude.rollviewpager.hintview.ColorPointHintView;
import com.readystatesoftware.viewbadger.BadgeView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Headers;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import static com.evvirio.bpm.im.utils.ImUtils.changeInfoState;
import static com.evvirio.bpm.im.utils.ImUtils.imType;
import static com.evvirio.bpm.im.utils.ImUtils.showAppItemActivity;
import static com.evvirio.bpm.im.utils.ImUtils.showDeleteWindow;
import static com.evvirio.bpm.im.utils.ImUtils.showObjectDetailActivity;
import static com.evvirio.bpm.im.utils.ImUtils.trans;
import static com.evvirio.bpm.im.utils.ImUtils.windowShow;

/**
 * Implements View.OnClickListener so rows can pass the adapter itself to setOnClickListener;
 * onClick then reports the position stored in the row's tag. The list given to the constructor is
 * kept, not copied, so setDatas, move and deletes change the caller's list too.
 */
public class ComponentAdapter extends RecyclerView.Adapter<ComponentAdapter.MyViewHolder> implements View.OnClickListener {
    /**
     * Must be a BaseFragmentActivity, since the constructor casts it; it is also used for
     * inflation, assets, resources and starting activities.
     */
    private Context mContext;
    /**
     * Same object as mContext after the cast; the network paths use it for the progress dialog and
     * for error messages.
     */
    private BaseFragmentActivity baseFragmentActivity;
    /**
     * Null until setOnItemClickListener is called; onClick does nothing while it is null.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    /**
     * Built on the application context; read for the showFace setting and for the XMPP domain.
     */
    private DataShare_ dataShare;

    private ArrayList<Component> parcelables;
    /**
     * Set through setItemTouchHelperExtension. Swipe holders call startDrag on it at touch-down,
     * and several row taps call closeOpened, so those rows need it set before use.
     */
    private ItemTouchHelperExtension mItemTouchHelperExtension;

    /**
     * Adapter-wide list of image URLs that RollAdapter reads whenever it draws a page, so it holds
     * the URLs of the most recent IMAGEVIEWPORTLET bind that had items.
     */
    private ArrayList<String> draweeList;
    /**
     * Row layout for every row of this adapter; it selects the holder's view lookups and the bind
     * method, while getItemViewType only picks the holder class.
     */
    private int resource;

    /**
     * Moves one item and reports the move; the item is inserted at the target index so it ends
     * where the view is told it went.
     */
    public void move(int from, int to) {
        // Requires 0 <= from < size; after the removal, to may be at most size - 1 of the original
        // list, otherwise add throws IndexOutOfBoundsException.
        Component prev = parcelables.remove(from);
        // Example: from 1, to 4 removes index 1, then inserts at 4, so the item ends at index 4.
        parcelables.add(to, prev);
        // Only a move is reported; rows between the two indices are not rebound by it.
        notifyItemMoved(from, to);
    }

    /**
     * The context is cast to BaseFragmentActivity, so any other context throws ClassCastException;
     * nested adapters pass a child RecyclerView's context, which must therefore be one as well.
     */
    public ComponentAdapter(Context context, ArrayList<Component> bundles, int resource) {
        this.mContext = context;
        baseFragmentActivity = (BaseFragmentActivity) this.mContext;
        dataShare = new DataShare_(LiveBosApplication.getApplication());
        this.parcelables = bundles;
        this.resource = resource;
    }

    public void setItemTouchHelperExtension(ItemTouchHelperExtension itemTouchHelperExtension) {
        this.mItemTouchHelperExtension = itemTouchHelperExtension;
    }

    /**
     * Only flags 69904 and 69905 pass through unchanged; every other flag maps to 69906, e.g. a
     * flag of 0 gives 69906 and so a plain MyViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return parcelables.get(position).getFlag() == 69904 ? 69904 : (parcelables.get(position).getFlag() == 69905 ? 69905 : 69906);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type inflates the same resource; the type only decides which holder class
        // wraps the view. attachToRoot is false because RecyclerView adds the view itself.
        View view = LayoutInflater.from(this.mContext).inflate(this.resource, parent, false);
        // 69904 gives a swipe holder with delete and refresh actions and a touch listener that
        // starts dragging; 69905 gives a holder with only the delete view looked up.
        if (viewType == 69904) {
            return new ItemSwipeWithActionWidthViewHolder(view);
        } else if (viewType == 69905) {
            return new ItemViewHolderWithRecyclerWidth(view);
        }
        return new MyViewHolder(view);
    }

    /**
     * Removes the item locally and animates the removal; it makes no server call, which
     * scheduleInit starts before calling this.
     */
    private void doDelete(int adapterPosition) {
        parcelables.remove(adapterPosition);
        notifyItemRemoved(adapterPosition);
    }

    /**
     * The position goes into the tag so onClick can report it; the wave drawable shows when the
     * picture fails to load.
     */
    private void bpmNewsImg(MyViewHolder holder, int position) {
        String imgUrl = ImageUtils.getPictureUrl(parcelables.get(position).getGeneralUrl());
        ImageConfig.getInitalize().setImageWithErrorImage(holder.simpleDraweeView, imgUrl, R.drawable.wave);
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
    }

    /**
     * Dispatch follows the adapter's resource, not the view type, so all rows of one adapter go
     * through the same bind method; a resource not listed here leaves its rows unbound.
     */
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        switch (resource) {
            case R.layout.bpm_contactstitle_item:
                contactsTitle(holder, position);
                break;
            case R.layout.im_group_item:
                imGroup(holder, position);
                break;
            case R.layout.notify_zhihui_item:
                notifyUpdate(holder, position);
                break;
            case R.layout.bpm_bindcontacts_item:
                navContacts(holder, position);
                break;
            case R.layout.bpm_portal_news_item:
                portalNews(holder, position);
                break;
            case R.layout.img_news_item:
                bpmNewsImg(holder, position);
                break;
            case R.layout.bpm_portal_item:
                portal(holder, position);
                break;
            case R.layout.im_add_group_list:
                imGroupAdd(holder, position);
                break;
            case R.layout.bpm_portal_workflow_item:
                portalWorkFlow(holder, position);
                break;
            case R.layout.bpm_nav_mine_item:
                initNavMine(holder, position);
                break;
            case R.layout.bpm_workset_item:
                worset(holder, position);
                break;
            case R.layout.bpm_nav_work_itemlist:
                initNavWorkList(holder, position);
                break;
            case R.layout.im_member_list:
                imAddGroup(holder, position);
                break;
            case R.layout.bpm_workset_itemlist:
                worsetList(holder, position);
                break;
            case R.layout.bpm_nav_work_item:
                initNavWork(holder, position);
                break;
            case R.layout.bpm_schedule_item:
                initSchedule(holder, position);
                break;
            case R.layout.bpm_subordinate_item:
                loadSubordinate(holder, position);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return this.parcelables.size();
    }

    /**
     * Returns the live list, so callers that change it must notify the adapter themselves.
     */
    public ArrayList<Component> getGeneralParcelables() {
        return parcelables;
    }

    /**
     * Clears before copying, so passing the adapter's own list leaves it empty. Nothing is
     * reported to the view here; updateData adds notifyDataSetChanged.
     */
    public void setDatas(ArrayList<Component> datas) {
        this.parcelables.clear();
        this.parcelables.addAll(datas);
    }

    public void updateData(ArrayList<Component> datas) {
        setDatas(datas);
        notifyDataSetChanged();
    }

    /**
     * Inner, non-static class so its constructor can read the adapter's resource. Only the fields
     * of that layout are looked up and all others stay null, so each bind method touches only what
     * its own layout case sets.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv;
        TextView tv2;
        TextView tv3;
        TextView tvBadge;
        SimpleDraweeView simpleDraweeView;
        RelativeLayout rlBoard;
        RecyclerView recyclerView;
        BadgeView badge_num;
        TextView tv4;
        View divisionView;
        View divisionView2;
        ImageView imageView;
        RelativeLayout rlItem;
        public View mViewContent;
        View mActionContainer;
        LinearLayout contentPanel;
        RollPagerView roll_view_pager;
        ImageView ClearPortlet;
        LinearLayout commonLinear;
        FrameLayout frame;

        public MyViewHolder(View view) {
            super(view);
            // Ids shared between layouts map to different fields per case, e.g. tvTime becomes tv2
            // for the workflow item but tv for the schedule item.
            switch (resource) {
                //通用左右TextView
                case R.layout.bpm_nav_mine_item:
                    tv = (TextView) view.findViewById(R.id.tv_column);
                    tv2 = (TextView) view.findViewById(R.id.ibArrow);
                    tv3 = (TextView) view.findViewById(R.id.tv_ttf);
                    // badge_num stays null for this layout; initNavMine creates a BadgeView
                    // anchored on tvBadge when a positive count first arrives.
                    tvBadge = (TextView) view.findViewById(R.id.badge_num);
                    simpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.nav_column_drawee);
                    break;
                //上左下右layout
                case R.layout.bpm_contactstitle_item:
                    tv = (TextView) view.findViewById(R.id.tvOrg);
                    imageView = (ImageView) view.findViewById(R.id.ivImage);
                    break;
                case R.layout.bpm_portal_workflow_item:
                    tv = (TextView) view.findViewById(R.id.tvSubject);
                    tv2 = (TextView) view.findViewById(R.id.tvTime);
                    tv3 = (TextView) view.findViewById(R.id.tvState);
                    tv4 = (TextView) view.findViewById(R.id.tvUsername);
                    divisionView = view.findViewById(R.id.hor_division);
                    simpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.ivHeader);
                    break;
                //云门户插件
                case R.layout.bpm_portal_item:
                    contentPanel = (LinearLayout) view.findViewById(R.id.contentPanel);
                    roll_view_pager = (RollPagerView) view.findViewById(R.id.roll_view_pager);
                    ClearPortlet = (ImageView) view.findViewById(R.id.ClearPortlet);
                    commonLinear = (LinearLayout) view.findViewById(R.id.commonLinear);
                    tv = (TextView) view.findViewById(R.id.commonTx);
                    tv2 = (TextView) view.findViewById(R.id.tx_bage);
                    imageView = (ImageView) view.findViewById(R.id.ivImage);
                    recyclerView = (RecyclerView) view.findViewById(R.id.commonRecycle);
                    divisionView = view.findViewById(R.id.hor_division2);
                    break;
                //右边layout
                case R.layout.bpm_bindcontacts_item:
                    tv = (TextView) view.findViewById(R.id.tvOrg);
                    tv2 = (TextView) view.findViewById(R.id.tvUser);
                    tv4 = (TextView) view.findViewById(R.id.tvSubject);
                    divisionView = view.findViewById(R.id.hor_division);
                    divisionView2 = view.findViewById(R.id.hor_division2);
                    imageView = (ImageView) view.findViewById(R.id.ivImage);
                    simpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.ivHeader);
                    break;
                case R.layout.bpm_schedule_item:
                    //默认时间通知
                    divisionView = view.findViewById(R.id.division);
                    tv = (TextView) view.findViewById(R.id.tvTime);
                    tv2 = (TextView) view.findViewById(R.id.tvContent);
                    break;
                case R.layout.bpm_portal_news_item:
                    tv = (TextView) view.findViewById(R.id.tvSubject);
                    tv2 = (TextView) view.findViewById(R.id.tv_time);
                    simpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.draweePicture);
                    divisionView = view.findViewById(R.id.hor_division);
                    break;
                case R.layout.img_news_item:
                    simpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.img);
                    break;
                case R.layout.bpm_nav_work_item:
                    tv = (TextView) view.findViewById(R.id.tv_titlename);
                    rlBoard = (RelativeLayout) view.findViewById(R.id.relative_label);
                    recyclerView = (RecyclerView) view.findViewById(R.id.card_recycleView);
                    break;
                case R.layout.bpm_workset_item:
                    divisionView = view.findViewById(R.id.hor_division);
                    tv = (TextView) view.findViewById(R.id.tv_titlename);
                    recyclerView = (RecyclerView) view.findViewById(R.id.card_recycleView);
                    break;
                case R.layout.bpm_nav_work_itemlist:
                    tv = (TextView) view.findViewById(R.id.tv_column);
                    tv2 = (TextView) view.findViewById(R.id.tv_ttf);
                    simpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.drawee_itemlist);
                    // Here the BadgeView comes from the layout, so initNavWorkList shows and hides
                    // it without a null check.
                    badge_num = (BadgeView) view.findViewById(R.id.badge_num);
                    break;

                case R.layout.bpm_workset_itemlist:
                    tv = (TextView) view.findViewById(R.id.tv_column);
                    tv2 = (TextView) view.findViewById(R.id.tv_ttf);
                    imageView = (ImageView) view.findViewById(R.id.imgSelect);
                    simpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.drawee_itemlist);
                    break;
                case R.layout.im_add_group_list:
                    simpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.ivHeader);
                    tv = (TextView) view.findViewById(R.id.tvName);
                    imageView = (ImageView) view.findViewById(R.id.imgSelect);
                    break;
                case R.layout.im_member_list:
                    frame = (FrameLayout) view.findViewById(R.id.contentLayout);
                    simpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.ivHeader);
                    tv = (TextView) view.findViewById(R.id.tvName);
                    break;
                case R.layout.notify_zhihui_item:
                    rlItem = (RelativeLayout) view.findViewById(R.id.rlItem);
                    imageView = (ImageView) view.findViewById(R.id.ivNews);
                    tv = (TextView) view.findViewById(R.id.tvTitle);
                    tv2 = (TextView) view.findViewById(R.id.tvTime);
                    tv3 = (TextView) view.findViewById(R.id.tvContent);
                    // mViewContent is the part that slides during a swipe; imGroup ignores taps
                    // while its translationX is not zero.
                    mViewContent = view.findViewById(R.id.view_list_main_content);
                    mActionContainer = view.findViewById(R.id.view_list_repo_action_container);
                    break;
                case R.layout.im_group_item:
                    rlItem = (RelativeLayout) view.findViewById(R.id.rlItem);
                    imageView = (ImageView) view.findViewById(R.id.ivNews);
                    simpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.ivHeader);
                    tv = (TextView) view.findViewById(R.id.tvTitle);
                    tv2 = (TextView) view.findViewById(R.id.tvTime);
                    tv3 = (TextView) view.findViewById(R.id.tvContent);
                    mViewContent = view.findViewById(R.id.view_list_main_content);
                    mActionContainer = view.findViewById(R.id.view_list_repo_action_container);
                    break;
                case R.layout.bpm_subordinate_item:
                    tv = (TextView) view.findViewById(R.id.tvContent);
                    rlItem = (RelativeLayout) view.findViewById(R.id.rlItem);
                    mViewContent = view.findViewById(R.id.view_list_main_content);
                    mActionContainer = view.findViewById(R.id.view_list_repo_action_container);
                    simpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.ivHeader);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Replaces any earlier listener; only rows bound with the adapter itself as click listener
     * report to it.
     */
    public void setOnItemClickListener(final OnRecyclerViewItemClickListener listener) {
        mOnItemClickListener = listener;

    }

    /**
     * The tag must be an Integer position: every row that sets this adapter as listener stores its
     * position in the tag first, and the cast fails on any other tag.
     */
    @Override
    public void onClick(final View view) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(view, (int) view.getTag());
        }
    }

    /**
     * Fills a menu row. An icon starting with "#" is read as "color|glyph": e.g. "#FF8800|abc"
     * gives the background color "#FF8800" and the text "abc" run through CLJUtils.decodeUnicode,
     * drawn in the bpmfont font. Any other icon goes through ImageConfig.getIcon into the drawee.
     * The icon must not be null, and a "#" icon needs a "|" and a color that Color.parseColor
     * accepts.
     */
    private void initNavMine(MyViewHolder holder, final int position) {
        holder.tv.setText(parcelables.get(position).getDescribe());
        String icon = parcelables.get(position).getIcon();
        if (icon.startsWith("#")) {
            holder.simpleDraweeView.setVisibility(View.GONE);
            holder.tv3.setVisibility(View.VISIBLE);
            String iconTf = icon.split("\\|")[1];
            Typeface font = Typeface.createFromAsset(mContext.getAssets(), "fonts/bpmfont.ttf");
            holder.tv3.setTypeface(font);
            holder.tv3.setTextSize(15);
            holder.tv3.setTextColor(mContext.getResources().getColor(R.color.upgrade_window));
            holder.tv3.setText(CLJUtils.decodeUnicode(iconTf));
            // The parsed color is turned into a bitmap through BitmapCut and set as the glyph's
            // background, while the glyph itself uses the upgrade_window color.
            int bgcCorlor = Color.parseColor(icon.split("\\|")[0]);
            Bitmap bitmap = BitmapCut.removeYuanjiao(BitmapCut.createBmpRadius(bgcCorlor), 30);
            Drawable drawable = new BitmapDrawable(bitmap);
            holder.tv3.setBackground(drawable);

        } else {
            holder.simpleDraweeView.setVisibility(View.VISIBLE);
            holder.tv3.setVisibility(View.GONE);
            ImageConfig.getInitalize().loadGifPicInApp(holder.simpleDraweeView, ImageConfig.getIcon(icon));
        }

        // A load count of 1 asks the server for a badge number for this row's object and module.
        int notify = parcelables.get(position).getLoadCount();
        if (notify == 1) {
            // Subscribed on a new thread and observed on the main thread, so onNext may touch the
            // holder's views.
            NavServer.getInstance().loadBadgeCount(parcelables.get(position).getObject(), parcelables.get(position).getMoudle()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseNetObserver<RetModel>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }

                @Override
                public void onNext(RetModel retModel) {
                    String num = retModel.getMessage();
                    // The hide runs before the count is checked, so an answer of "" or "0" clears
                    // a badge left by an earlier bind of this holder.
                    if (holder.badge_num != null) {
                        holder.badge_num.hide();
                    }
                    if (!StringUtils.isEmpty(num)) {
                        // Integer.parseInt accepts digits only, e.g. "12"; a message such as "12
                        // items" throws NumberFormatException inside onNext.
                        int number = Integer.parseInt(num);
                        if (number > 0) {
                            // The row keeps one BadgeView, made on the first load with a count
                            // and reused on rebinds; it is hidden when the count is not positive.
                            if (holder.badge_num == null) {
                                holder.badge_num = new BadgeView(mContext, holder.tvBadge);
                            }
                            BadgeView chat_badge = holder.badge_num;
                            chat_badge.setBadgePosition(5);
                            chat_badge.setSingleLine();
                            chat_badge.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                            chat_badge.setSelected(true);
                            chat_badge.setFocusable(true);
                            chat_badge.setFocusableInTouchMode(true);
                            chat_badge.setTextSize(9);
                            // Counts from 1 to 98 show as they are; 99 and above show "99", e.g.
                            // "150" becomes "99".
                            if (number < 99) {
                                chat_badge.setText(num);
                            } else {
                                chat_badge.setText("99");
                            }
                            chat_badge.show();
                        }
                    }

                }
            });
        }

        // The position goes into the tag so onClick can pass it to the item click listener.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);

    }

    /**
     * A "differ" item hides the time text; the last of these also hides its divider. Both are
     * shown again first on every bind, so recycled rows do not keep them hidden.
     */
    private void initSchedule(MyViewHolder holder, final int position) {
        holder.tv.setVisibility(View.VISIBLE);
        holder.divisionView.setVisibility(View.VISIBLE);
        if (parcelables.get(position).isDiffer()) {
            holder.tv.setVisibility(View.GONE);
            if (position == parcelables.size() - 1) {
                holder.divisionView.setVisibility(View.GONE);
            }
        }
        // The time text comes from the page size field, and the describe field goes beneath it.
        holder.tv.setText(parcelables.get(position).getPageSize());
        holder.tv2.setText(parcelables.get(position).getDescribe());
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the progress dialog and opens the schedule update form; e.g. id "12"
                // yields the server URL followed by
                // "OperateProcessor?operate=Schedule.Update&Table=BPM_Schedule&Power=1&ID=12".
                trans(mContext).showRXDialog("");
                String url = AppSession.getInstance().getServerUrl() + "OperateProcessor?operate=Schedule.Update&Table=BPM_Schedule&Power=1" + "&ID=" + parcelables.get(position).getId();
                showObjectDetailActivity(mContext, url, null);
            }
        });
    }

    /**
     * Fills a work section: the title shows only when non-empty, and the items go into a nested
     * grid whose column count is the mark cast to int, e.g. 4.0 gives 4 columns. GridLayoutManager
     * rejects a count below 1 with IllegalArgumentException.
     */
    private void initNavWork(MyViewHolder holder, final int position) {
        ArrayList<Component> itemsList = parcelables.get(position).getItems();
        if (StringUtils.isNotEmpty(parcelables.get(position).getDescribe())) {
            holder.tv.setVisibility(View.VISIBLE);
            holder.tv.setText(parcelables.get(position).getDescribe());
        } else {
            holder.tv.setVisibility(View.GONE);
        }
        holder.rlBoard.setVisibility(View.VISIBLE);
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(holder.recyclerView.getContext(), (int) parcelables.get(position).getMark());
        holder.recyclerView.setLayoutManager(gridLayoutManager);
        // Nested scrolling is turned off so the inner grid scrolls with the outer list rather than
        // on its own.
        holder.recyclerView.setNestedScrollingEnabled(false);
        // The child adapter uses bpm_nav_work_itemlist, so each item is bound by initNavWorkList.
        holder.recyclerView.setAdapter(new ComponentAdapter(holder.recyclerView.getContext(), itemsList, R.layout.bpm_nav_work_itemlist));
    }

    /**
     * A group with key "key" is always shown. Other groups are shown only when at least one child
     * is selected and are fully hidden when none is. The recycler is set back to VISIBLE whenever
     * the group is shown.
     */
    private void worset(MyViewHolder holder, final int position) {
        ArrayList<Component> itemsList = parcelables.get(position).getItems();
        if ("key".equals(parcelables.get(position).getGeneralKey())) {
            holder.divisionView.setVisibility(View.VISIBLE);
            holder.recyclerView.setVisibility(View.VISIBLE);
            holder.tv.setVisibility(View.VISIBLE);
            holder.tv.setText(parcelables.get(position).getDescribe());
            // The child rows use bpm_workset_itemlist, whose taps toggle isSelected on these same
            // Component objects, so the next bind of this group counts the new selection.
            final GridLayoutManager gridLayoutManager = new GridLayoutManager(holder.recyclerView.getContext(), 4);
            holder.recyclerView.setLayoutManager(gridLayoutManager);
            holder.recyclerView.setNestedScrollingEnabled(false);
            holder.recyclerView.setAdapter(new ComponentAdapter(holder.recyclerView.getContext(), itemsList, R.layout.bpm_workset_itemlist));
        } else {
            // Counts the selected children; a count of zero hides the whole group.
            int i = 0;
            for (Component itemParcelable : itemsList) {
                if (itemParcelable.isSelected()) {
                    i++;
                }
            }

            if (i != 0) {
                holder.divisionView.setVisibility(View.VISIBLE);
                holder.recyclerView.setVisibility(View.VISIBLE);
                holder.tv.setVisibility(View.VISIBLE);
                holder.tv.setText(parcelables.get(position).getDescribe());
                final GridLayoutManager gridLayoutManager = new GridLayoutManager(holder.recyclerView.getContext(), 4);
                holder.recyclerView.setLayoutManager(gridLayoutManager);
                holder.recyclerView.setNestedScrollingEnabled(false);
                holder.recyclerView.setAdapter(new ComponentAdapter(holder.recyclerView.getContext(), itemsList, R.layout.bpm_workset_itemlist));
            } else {
                holder.divisionView.setVisibility(View.GONE);
                holder.recyclerView.setVisibility(View.GONE);
                holder.tv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills one selectable workset tile. A "#" icon is "color|glyph" as in initNavMine, but here
     * the glyph is drawn at size 32 in that color instead of on a colored background.
     */
    private void worsetList(MyViewHolder holder, final int position) {
        holder.tv.setText(parcelables.get(position).getDescribe());

        String icon = parcelables.get(position).getIcon();
        if (icon.startsWith("#")) {
            holder.simpleDraweeView.setVisibility(View.GONE);
            holder.tv2.setVisibility(View.VISIBLE);
            String iconTf = icon.split("\\|")[1];
            int bgcCorlor = Color.parseColor(icon.split("\\|")[0]);
            Typeface font = Typeface.createFromAsset(mContext.getAssets(), "fonts/bpmfont.ttf");
            holder.tv2.setTypeface(font);
            holder.tv2.setTextSize(32);
            holder.tv2.setText(CLJUtils.decodeUnicode(iconTf));
            holder.tv2.setTextColor(bgcCorlor);
        } else {
            holder.simpleDraweeView.setVisibility(View.VISIBLE);
            holder.tv2.setVisibility(View.GONE);
            ImageConfig.getInitalize().loadGifPicInApp(holder.simpleDraweeView, ImageConfig.getIcon(icon));
        }

        // The check drawable is set from isSelected on each bind, so recycled tiles do not keep
        // another tile's state.
        if (!parcelables.get(position).isSelected()) {
            holder.imageView.setBackgroundResource(R.drawable.svg_check_false);
        } else {
            holder.imageView.setBackgroundResource(R.drawable.svg_check_selected);
        }

        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap flips isSelected on the shared Component and swaps the drawable directly;
                // nothing is notified, and worset reads the new value the next time it binds the
                // group.
                if (parcelables.get(position).isSelected()) {
                    Component parcelable = parcelables.get(position);
                    parcelable.setSelected(false);
                    parcelables.set(position, parcelable);
                    holder.imageView.setBackgroundResource(R.drawable.svg_check_false);
                } else {
                    Component parcelable = parcelables.get(position);
                    parcelable.setSelected(true);
                    parcelables.set(position, parcelable);
                    holder.imageView.setBackgroundResource(R.drawable.svg_check_selected);
                }
            }
        });

    }

    /**
     * Three cases: a non-empty general key makes a fixed entry whose drawee background is the
     * resource id from getResource and whose tap goes to onClick; otherwise a selected item gets
     * the full text, icon, badge and app-opening tap; an item with neither is not bound here.
     */
    private void initNavWorkList(MyViewHolder holder, final int position) {
        if (StringUtils.isNotEmpty(parcelables.get(position).getGeneralKey())) {
            holder.tv.setText(parcelables.get(position).getDescribe());
            holder.tv.setTextColor(mContext.getResources().getColor(R.color.contents_text));
            holder.simpleDraweeView.setBackgroundResource(parcelables.get(position).getResource());

            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(this);

        } else if (parcelables.get(position).isSelected()) {
            // Hidden first so a recycled row does not keep an earlier count.
            holder.badge_num.hide();
            // The xtype text is used as a regular expression and every match in the description is
            // colored blue; e.g. "Sales report" with xtype "report" colors characters 6 to 12.
            // Regex symbols keep their meaning, and an invalid pattern throws
            // PatternSyntaxException.
            String sKey = parcelables.get(position).getXtype();
            if (StringUtils.isNotEmpty(sKey)) {
                SpannableString s = new SpannableString(parcelables.get(position).getDescribe());
                Pattern p = Pattern.compile(sKey);
                Matcher m = p.matcher(s);
                while (m.find()) {
                    int start = m.start();
                    int end = m.end();
                    s.setSpan(new ForegroundColorSpan(Color.BLUE), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.tv.setText(s);
            } else {
                holder.tv.setText(parcelables.get(position).getDescribe());
            }
            // Null becomes "", so a missing icon takes the image branch through
            // ImageConfig.getIcon.
            String icon = StringUtils.defaultIfEmpty(parcelables.get(position).getIcon(), "");
            if (icon.startsWith("#")) {
                holder.simpleDraweeView.setVisibility(View.GONE);
                holder.tv2.setVisibility(View.VISIBLE);
                String iconTf = icon.split("\\|")[1];
                int bgcCorlor = Color.parseColor(icon.split("\\|")[0]);
                Typeface font = Typeface.createFromAsset(mContext.getAssets(), "fonts/bpmfont.ttf");
                holder.tv2.setTypeface(font);
                holder.tv2.setTextSize(32);
                holder.tv2.setText(CLJUtils.decodeUnicode(iconTf));
                holder.tv2.setTextColor(bgcCorlor);
            } else {
                holder.simpleDraweeView.setVisibility(View.VISIBLE);
                holder.tv2.setVisibility(View.GONE);
                ImageConfig.getInitalize().loadGifPicInApp(holder.simpleDraweeView, ImageConfig.getIcon(icon));
            }

            holder.itemView.setTag(position);
            int notify = parcelables.get(position).getLoadCount();
            String type = parcelables.get(position).getMoudle();
            if (notify == 1) {
                //消息特殊处理
                if (type.equals("Notification") || type.equals("notification")) {
                    NotifyDao mNotifyDao = new NotifyDao();
                    int noReadNums = mNotifyDao.getUnReadNumber();
                    if (AppSession.getInstance().getCurrentIm().isThirdTM()) {
                        if (!"RONG".equals(imType())) {
                            if ("XMPP".equals(imType())) {
                                ChatDao mChatDao = new ChatDao();
                                noReadNums += mChatDao.getUnReadNumber();
                            }
                        }
                    }

                    // With nothing unread the badge stays hidden from the earlier hide. Counts
                    // above 10 get the narrow padding, so 10 itself keeps 12 px sides; 99 or more
                    // shows "99".
                    if (noReadNums > 0) {
                        holder.badge_num.show();
                        if (noReadNums > 10) {
                            holder.badge_num.setPadding(5, 2, 5, 2);
                        } else {
                            holder.badge_num.setPadding(12, 2, 12, 2);
                        }

                        if (noReadNums < 99) {
                            holder.badge_num.setText(noReadNums + "");
                        } else {
                            holder.badge_num.setText("99");
                        }

                    }
                } else {
                    // Other modules ask the server as initNavMine does, but draw on the BadgeView
                    // from the layout; a count of 10 or more gets the narrow padding, e.g. "7"
                    // gets 13 px sides and "25" gets 5 px.
                    NavServer.getInstance().loadBadgeCount(parcelables.get(position).getObject(), parcelables.get(position).getMoudle()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseNetObserver<RetModel>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }

                        @Override
                        public void onNext(RetModel retModel) {
                            String num = retModel.getMessage();

                            if (!StringUtils.isEmpty(num)) {
                                int number = Integer.parseInt(num);
                                if (number > 0) {
                                    holder.badge_num.show();
                                    if (number >= 10) {
                                        holder.badge_num.setPadding(5, 2, 5, 2);
                                    } else {
                                        holder.badge_num.setPadding(13, 2, 13, 2);
                                    }

                                    if (number < 99) {
                                        holder.badge_num.setText("" + num);
                                    } else {
                                        holder.badge_num.setText("99");
                                    }

                                }
                            }
                        }
                    });
                }
            } else {
                // A load count other than 1 hides the badge.
                holder.badge_num.hide();
            }

            // This row opens the item through showAppItemActivity instead of reporting to the item
            // click listener, even though its tag was set.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAppItemActivity(parcelables.get(position), mContext);
                }
            });
        }
    }

    /**
     * Fills a to-do workflow row from its WorkFlowMode: subject, task date, step name, initiator
     * and avatar; the last row hides its divider.
     */
    private void portalWorkFlow(MyViewHolder holder, final int position) {
        if (position == getItemCount() - 1) {
            holder.divisionView.setVisibility(View.GONE);
        }
        holder.tv.setText(parcelables.get(position).getWorkFlowMode().getSubject());
        holder.tv2.setText(parcelables.get(position).getWorkFlowMode().getTaskDate());
        holder.tv3.setText(parcelables.get(position).getWorkFlowMode().getStepName());
        holder.tv4.setText(parcelables.get(position).getWorkFlowMode().getInitiator());
        // The photo path goes through ImageUtils.getPictureUrl, with the unknown drawable shown
        // when it fails to load.
        String imgUrl = ImageUtils.getPictureUrl(parcelables.get(position).getWorkFlowMode().getPhoto());
        ImageConfig.getInitalize().setImageWithErrorImage(holder.simpleDraweeView, imgUrl, R.drawable.unknown);
        // The avatar load is started first, then the drawee is hidden when the shared showFace
        // value is "simple".
        if (dataShare.showFace().get().equals("simple")) {
            holder.simpleDraweeView.setVisibility(View.GONE);
        } else {
            holder.simpleDraweeView.setVisibility(View.VISIBLE);
        }

        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);

    }

    /**
     * Fills a contacts row. A "differ" item is a header showing only its name in tv; other items
     * show avatar, name in tv2 and the general bg text in tv4, with the check icon only when
     * selected. Both kinds report their position to onClick.
     */
    private void navContacts(MyViewHolder holder, final int position) {
        Component contactsParcelable = parcelables.get(position);
        // Hidden up front so only selected person rows show the check after recycling.
        holder.imageView.setVisibility(View.GONE);
        if (position == 0) {
            holder.divisionView.setVisibility(View.GONE);
            holder.divisionView2.setVisibility(View.GONE);
        }

        if (parcelables.get(position).isDiffer()) {
            holder.tv.setVisibility(View.VISIBLE);
            holder.tv2.setVisibility(View.GONE);
            holder.divisionView.setVisibility(View.VISIBLE);
            holder.divisionView2.setVisibility(View.GONE);
            holder.simpleDraweeView.setVisibility(View.GONE);
            holder.tv.setText(contactsParcelable.getGeneralName());
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(this);
        } else {
            if (parcelables.get(position).isSelected()) {
                holder.imageView.setVisibility(View.VISIBLE);
            }
            holder.tv.setVisibility(View.GONE);
            holder.tv2.setVisibility(View.VISIBLE);
            holder.tv4.setVisibility(View.VISIBLE);
            holder.divisionView.setVisibility(View.GONE);
            holder.divisionView2.setVisibility(View.VISIBLE);
            holder.simpleDraweeView.setVisibility(View.VISIBLE);
            holder.tv4.setText(contactsParcelable.getGeneralBg());
            ImageConfig.getInitalize().setImageWithErrorImage(holder.simpleDraweeView, ImageUtils.getPictureUrl(contactsParcelable.getGeneralUrl()), R.drawable.unknown);
            holder.tv2.setText(contactsParcelable.getGeneralName());
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(this);
        }
    }

    /**
     * Position 0 is an add tile with the svg_add_c drawable and no name; later positions show a
     * member with avatar and select icon. Every row, the tile included, reports to onClick, so the
     * listener gets 0 for the tile.
     */
    private void imGroupAdd(MyViewHolder holder, final int position) {
        if (position == 0) {
            holder.tv.setText(null);
            holder.imageView.setVisibility(View.GONE);
            ImageConfig.getInitalize().loadGifPicInApp(holder.simpleDraweeView, R.drawable.svg_add_c);
        } else {
            holder.imageView.setVisibility(View.VISIBLE);
            ImageConfig.getInitalize().setImageWithErrorImage(holder.simpleDraweeView, ImageUtils.getPictureUrl(parcelables.get(position).getGeneralUrl()), R.drawable.unknown);
            holder.tv.setText(parcelables.get(position).getGeneralName());
        }

        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
    }

    /**
     * Position 0 is hidden and has its click listener removed; from position 1 on each member is
     * shown and reports its position to onClick.
     */
    private void imAddGroup(MyViewHolder holder, final int position) {
        if (position == 0) {
            holder.frame.setVisibility(View.GONE);
            holder.simpleDraweeView.setVisibility(View.GONE);
            holder.tv.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(null);
        } else {
            holder.frame.setVisibility(View.VISIBLE);
            holder.simpleDraweeView.setVisibility(View.VISIBLE);
            holder.tv.setVisibility(View.VISIBLE);
            ImageConfig.getInitalize().setImageWithErrorImage(holder.simpleDraweeView, ImageUtils.getPictureUrl(parcelables.get(position).getGeneralUrl()), R.drawable.unknown);
            holder.tv.setText(parcelables.get(position).getGeneralName());
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(this);
        }
    }

    /**
     * A "differ" item is bound as a schedule contact by scheduleInit. Others are groups titled
     * "name ( key )", e.g. name "Team" and key "5" give "Team ( 5 )". On the swipe holder the
     * action reads delete for a selected group, which dismisses it, and exitting otherwise, which
     * quits it; both confirm in a popup first.
     */
    private void imGroup(final MyViewHolder holder, final int position) {
        if (parcelables.get(position).isDiffer()) {
            scheduleInit(holder, position);
        } else {
            holder.tv3.setText(parcelables.get(position).getGeneralName() + " ( " + parcelables.get(position).getGeneralKey() + " )");
            if (holder instanceof ItemSwipeWithActionWidthViewHolder) {
                ItemSwipeWithActionWidthViewHolder viewHolder = (ItemSwipeWithActionWidthViewHolder) holder;
                TextView txDelete = (TextView) viewHolder.mActionViewDelete;
                if (parcelables.get(position).isSelected()) {
                    txDelete.setText(R.string.delete);
                    viewHolder.mActionViewDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final View v = View.inflate(mContext, R.layout.notify_caozuo, null);
                            // The popup is anchored on tv3; of the two listeners passed on, the
                            // first performs the action and the second only closes, and both first
                            // close the open swipe and the popup.
                            final PopupWindow popupWindow = windowShow(holder.tv3, v, 0, 0);
                            showDeleteWindow(v, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    mItemTouchHelperExtension.closeOpened();
                                    popupWindow.dismiss();
                                    // Only "RONG" and "XMPP" reach the server, each with its own
                                    // action name; any other IM type only closes the popup.
                                    if ("RONG".equals(imType()) || "XMPP".equals(imType())) {
                                        String action;
                                        if ("RONG".equals(imType())) {
                                            action = "loadRong";
                                        } else {
                                            action = "loadXMPP";
                                        }

                                        // Dismissing needs only the group id, the row's base id as
                                        // text.
                                        ImServer.getInstance().dismissGroup(action, String.valueOf(parcelables.get(position).getBaseId()));
                                    }
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    mItemTouchHelperExtension.closeOpened();
                                    popupWindow.dismiss();
                                }
                            });
                        }
                    });
                } else {
                    txDelete.setText(R.string.exitting);
                    viewHolder.mActionViewDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final View v = View.inflate(mContext, R.layout.notify_caozuo, null);
                            final PopupWindow popupWindow = windowShow(holder.tv3, v, 0, 0);
                            showDeleteWindow(v, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    mItemTouchHelperExtension.closeOpened();
                                    popupWindow.dismiss();

                                    if ("RONG".equals(imType()) || "XMPP".equals(imType())) {
                                        String action;
                                        if ("RONG".equals(imType())) {
                                            action = "loadRong";
                                        } else {
                                            action = "loadXMPP";
                                        }

                                        // The group id is the base id as text, e.g. 42 gives "42";
                                        // the current user's uid is sent as the member leaving.
                                        final String groupId = String.valueOf(parcelables.get(position).getBaseId());
                                        // The group's chat rows are kept under its room address
                                        // up to the first "." (BaseFragmentActivity.refresh).
                                        final String chatId = (String.valueOf(parcelables.get(position).getBaseId()) + "@" + dataShare.xmppDomain().get()).split("\\.")[0];
                                        final String imUid = AppSession.getInstance().getUser().getUid();

                                        ImServer.getInstance().quitGroup(action, groupId, imUid, chatId);
                                    }
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    mItemTouchHelperExtension.closeOpened();
                                    popupWindow.dismiss();
                                }
                            });
                        }
                    });
                }
            }
            holder.rlItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap on a row that is swiped open does nothing, not even closing it.
                    if (holder.mViewContent.getTranslationX() != 0) {
                        return;
                    }
                    // Any other open row is closed before the chat starts.
                    mItemTouchHelperExtension.closeOpened();
                    if ("RONG".equals(imType())) {
                        String imGids;
                        imGids = String.valueOf(parcelables.get(position).getBaseId());
                    } else {
                        // For XMPP the chat opens with the room address baseId@domain as both UID
                        // and userid, the group name as username and "imGroup" as the type.
                        if ("XMPP".equals(imType())) {
                            String uid = String.valueOf(parcelables.get(position).getBaseId()) + "@" + dataShare.xmppDomain().get();

                            Intent intent = new Intent();
                            intent.setClass(mContext, SmackChatActivity_.class);
                            intent.putExtra("UID", uid);
                            intent.putExtra("username", parcelables.get(position).getGeneralName());
                            intent.putExtra("userid", uid);
                            intent.putExtra("type", "imGroup");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        }
                    }
                }
            });

        }
    }

    /**
     * Fills a title row: items that are not "differ" get the gray background. The first row
     * reports to onClick without the arrow image, middle rows report with the arrow, and the last
     * row shows the arrow but gets no tag or listener here.
     */
    private void contactsTitle(MyViewHolder holder, final int position) {
        if (!parcelables.get(position).isDiffer()) {
            holder.itemView.setBackgroundResource(R.drawable.clj_recycler_gray);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.clj_recycler_bg);
        }

        holder.tv.setText(parcelables.get(position).getGeneralName());
        if (position == 0) {
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(this);
            holder.imageView.setVisibility(View.GONE);
        } else if (position == getItemCount() - 1) {
            holder.imageView.setVisibility(View.VISIBLE);
        } else {
            holder.imageView.setVisibility(View.VISIBLE);
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(this);
        }
    }

    /**
     * Fills a notification row with swipe-to-delete. A mark of 0 shows the unread dot; any other
     * value makes it INVISIBLE, which keeps its space. The title comes from the token, the time
     * from the time field, and the body is the description parsed as HTML.
     */
    private void notifyUpdate(MyViewHolder holder, final int position) {
        final Component notifyParcelable = parcelables.get(position);
        int read = (int) notifyParcelable.getMark();

        holder.imageView.setVisibility(read == 0 ? View.VISIBLE : View.INVISIBLE);
        holder.tv.setText(notifyParcelable.getToken());
        holder.tv2.setText(notifyParcelable.getTime());
        holder.tv3.setText(Html.fromHtml(notifyParcelable.getDescribe()));
        if (holder instanceof ItemSwipeWithActionWidthViewHolder) {
            ItemSwipeWithActionWidthViewHolder viewHolder = (ItemSwipeWithActionWidthViewHolder) holder;
            viewHolder.mActionViewDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final View v = View.inflate(mContext, R.layout.notify_caozuo, null);
                    final PopupWindow popupWindow = windowShow(holder.rlItem, v, 0, 0);
                    // Confirming deletes the notification from NotifyDao by base id, reports state
                    // "2" through changeInfoState and posts "zhihuidatachange"; this adapter does
                    // not remove the row itself.
                    showDeleteWindow(v, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mItemTouchHelperExtension.closeOpened();
                            popupWindow.dismiss();
                            NotifyDao mNotifyDao = new NotifyDao();
                            mNotifyDao.deleteNotify(notifyParcelable.getBaseId());
                            changeInfoState(notifyParcelable.getGeneralKey(), notifyParcelable.getXtype(), notifyParcelable.getResource(), "2");
                            EventHelper.post(new EventData("zhihuidatachange"));
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mItemTouchHelperExtension.closeOpened();
                            popupWindow.dismiss();
                        }
                    });
                }
            });
        }

        holder.rlItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes any swiped-open row first; unlike imGroup, the tap is not ignored while
                // this row is swiped.
                mItemTouchHelperExtension.closeOpened();

                // Tapping clears the unread dot and, when operators are present, posts
                // "infoClick". One operator sends its params joined as "k=v&k2=v2"; xtype "2" (a
                // detail with its operators) sends the raw operators and also reports state "1".
                // Any exception is dropped with no message.
                if (!StringUtils.isEmpty(notifyParcelable.getOperators())) {
                    // The dot is hidden before parsing, so it clears even when the operators fail
                    // to parse.
                    holder.imageView.setVisibility(View.INVISIBLE);
                    try {
                        JSONArray array = JSON.parseArray(notifyParcelable.getOperators());
                        if (array.size() == 1 && !"2".equals(notifyParcelable.getXtype())) {
                            StringBuilder sb = new StringBuilder();
                            JSONObject paramsJson = array.getJSONObject(0).getJSONObject("params");
                            for (Iterator<String> iter = paramsJson.keySet().iterator(); iter.hasNext(); ) {
                                String name = iter.next();
                                String value = paramsJson.getString(name);
                                sb.append(String.format("%s=%s&", name, value));
                            }
                            // Each pair was written with a trailing "&", so the last one is
                            // removed: {"a":"1","b":"2"} gives "a=1&b=2", in key set order; empty
                            // params give "".
                            if (sb.length() != 0) {
                                sb.deleteCharAt(sb.length() - 1);
                            }
                            EventData data = new EventData("infoClick");
                            data.put("OperateParams", sb.toString());
                            data.put("NotiID", notifyParcelable.getResource());

                            // changeNotify receives the notification id from getResource, and the
                            // event carries the same id as NotiID.
                            NotifyServer notifyServer = new NotifyServer();
                            notifyServer.changeNotify(notifyParcelable.getResource());
                            EventHelper.post(data);
                        } else {
                            // A null xtype throws here and is swallowed by the catch; several
                            // operators with an xtype other than "2" post nothing.
                            if (notifyParcelable.getXtype().equals("2")) {
                                EventData data = new EventData("infoClick");
                                data.put("OperateParams", notifyParcelable.getOperators());
                                data.put("NotiID", notifyParcelable.getResource());
                                data.put("title", notifyParcelable.getToken());
                                data.put("sendTime", notifyParcelable.getTime());
                                data.put("content", notifyParcelable.getDescribe());
                                NotifyServer notifyServer = new NotifyServer();
                                notifyServer.changeNotify(notifyParcelable.getResource());
                                changeInfoState(notifyParcelable.getGeneralKey(), notifyParcelable.getXtype(), notifyParcelable.getResource(), "1");
                                EventHelper.post(data);
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }
        });

    }

    /**
     * Fills a news line. An empty time limits the title to one ellipsized line and hides the time.
     * A non-empty picture path is prefixed with the server URL and shown with the loading drawable
     * as fallback; an empty one leaves the drawee's visibility as it was.
     */
    private void portalNews(MyViewHolder holder, final int position) {
        String txLine = parcelables.get(position).getTime();
        holder.tv.setText(parcelables.get(position).getDescribe());
        holder.tv2.setVisibility(View.VISIBLE);
        holder.tv2.setText(txLine);
        if (StringUtils.isEmpty(txLine)) {
            holder.tv.setSingleLine();
            holder.tv.setEllipsize(TextUtils.TruncateAt.END);
            holder.tv2.setVisibility(View.GONE);
        }
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
        String imgUrl = parcelables.get(position).getGeneralUrl();
        if (!StringUtils.isEmpty(imgUrl)) {
            holder.simpleDraweeView.setVisibility(View.VISIBLE);
            ImageConfig.getInitalize().setImageWithErrorImage(holder.simpleDraweeView, AppSession.getInstance().getServerUrl() + imgUrl, R.drawable.loading);
        }
    }

    /**
     * Fills one portal block chosen by the upper-cased xtype, e.g. "newsListPortlet" becomes
     * NEWSLISTPORTLET. An unknown name throws IllegalArgumentException from valueOf and a null one
     * NullPointerException; enum values without a case bind nothing. pageSize and object are read
     * once here and captured by the callbacks.
     */
    private void portal(MyViewHolder holder, final int position) {
        String token = parcelables.get(position).getXtype();
        XTypeEnum xTypeEnum = XTypeEnum.valueOf(token.toUpperCase());
        String pageSize = parcelables.get(position).getPageSize();
        String news = parcelables.get(position).getObject();

        switch (xTypeEnum) {
            case IMAGEVIEWPORTLET:
                //控制没有轮播时不显示View
                ArrayList<Component> items = parcelables.get(position).getItems();
                // An empty item list leaves the pager's visibility as it was.
                if (items.size() > 0) {
                    holder.roll_view_pager.setVisibility(View.VISIBLE);
                    draweeList = new ArrayList<String>();
                    for (Component itemsObject : items) {
                        // Each image path is prefixed with the server URL, e.g. "/img/a.png"
                        // becomes the server URL followed by "/img/a.png".
                        String itemString = itemsObject.getGeneralUrl();
                        draweeList.add(AppSession.getInstance().getServerUrl() + itemString);
                    }
                    initRollPaper(holder.roll_view_pager, draweeList.size());
                }
                break;
            case BUTTONVIEWPORTLET:
                holder.roll_view_pager.setVisibility(View.GONE);
                holder.recyclerView.setVisibility(View.VISIBLE);
                holder.divisionView.setVisibility(View.GONE);
                holder.commonLinear.setVisibility(View.GONE);
                // Buttons are drawn by a child adapter with bpm_nav_work_itemlist rows in a grid
                // whose column count is the mark cast to int.
                ComponentAdapter recyclerViewBtnAdapter = new ComponentAdapter(holder.recyclerView.getContext(), parcelables.get(position).getItems(), R.layout.bpm_nav_work_itemlist);
                // Default item params copy the RecyclerView's own params, then force wrap height,
                // match width and 38 px top and bottom margins.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(holder.recyclerView.getContext(), (int) parcelables.get(position).getMark()) {
                    @Override
                    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(holder.recyclerView.getLayoutParams());
                        params.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                        params.width = RecyclerView.LayoutParams.MATCH_PARENT;
                        params.setMargins(0, 38, 0, 38);
                        return new RecyclerView.LayoutParams(params);
                    }
                };

                holder.recyclerView.setLayoutManager(gridLayoutManager);
                holder.recyclerView.setNestedScrollingEnabled(false);
                holder.recyclerView.setAdapter(recyclerViewBtnAdapter);
                recyclerViewBtnAdapter.notifyDataSetChanged();
                break;
            case CLEARPORTLET:
                holder.roll_view_pager.setVisibility(View.GONE);
                holder.ClearPortlet.setVisibility(View.VISIBLE);
                break;
            case TODOWORKPORTLET:
                final int notify = parcelables.get(position).getLoadCount();
                holder.roll_view_pager.setVisibility(View.GONE);
                holder.commonLinear.setVisibility(View.VISIBLE);
                holder.recyclerView.setVisibility(View.VISIBLE);
                holder.tv.setText(parcelables.get(position).getDescribe());
                // The row keeps one badge on tv2, reused on rebinds and hidden when the count is
                // not positive.
                if (notify == 1) {
                    // Same badge request as initNavMine, but the badge is anchored on tv2 with
                    // text size 10 and the gray_light background, and tv2 is made visible only
                    // when the count is positive.
                    NavServer.getInstance().loadBadgeCount(parcelables.get(position).getObject(), parcelables.get(position).getMoudle()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseNetObserver<RetModel>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }

                        @Override
                        public void onNext(RetModel retModel) {
                            String num = retModel.getMessage();
                            if (holder.badge_num != null) {
                                holder.badge_num.hide();
                            }
                            if (!StringUtils.isEmpty(num)) {
                                int number = Integer.parseInt(num);
                                if (number > 0) {
                                    holder.tv2.setVisibility(View.VISIBLE);
                                    if (holder.badge_num == null) {
                                        holder.badge_num = new BadgeView(mContext, holder.tv2);
                                    }
                                    BadgeView chat_badge = holder.badge_num;
                                    chat_badge.setSingleLine();
                                    chat_badge.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                                    chat_badge.setSelected(true);
                                    chat_badge.setFocusable(true);
                                    chat_badge.setFocusableInTouchMode(true);
                                    chat_badge.setBadgePosition(5);
                                    chat_badge.setBadgeBackgroundColor(Color.parseColor("#dcdcde"));
                                    chat_badge.setTextSize(10);
                                    chat_badge.setBadgeBackgroundColor(mContext.getResources().getColor(R.color.gray_light));
                                    if (number < 99) {
                                        chat_badge.setText(num);
                                    } else {
                                        chat_badge.setText("99");
                                    }
                                    chat_badge.show();
                                }
                            }
                        }
                    });
                }
                //待办
                holder.commonLinear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens ViewActivity_ with a new AppItem of type "Workflow".
                        String type = "Workflow";
                        AppItem appItem = new AppItem();
                        appItem.setType(type);
                        Intent intent = new Intent();
                        intent.setClass(mContext, ViewActivity_.class);
                        intent.putExtra("appitem", appItem);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                });

                // Loads the block's to-do list with the object name and page size. A null or
                // failed response shows its message, or LoadingFail when null, and leaves the list
                // unchanged; success builds the nested list through loadWorkModel.
                NavServer.getInstance().portalWorkFlow(parcelables.get(position).getObject(), parcelables.get(position).getPageSize()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseNetObserver<RetModel>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onNext(RetModel retModel) {
                        if (retModel == null || !retModel.isSuccess()) {
                            baseFragmentActivity.showError(retModel != null ? retModel.getMessage() : mContext.getString(R.string.LoadingFail));
                            return;
                        }
                        loadWorkModel(retModel, holder.recyclerView);
                    }
                });
                break;
            case NEWSLISTPORTLET:
                holder.recyclerView.setVisibility(View.VISIBLE);
                holder.roll_view_pager.setVisibility(View.GONE);
                holder.commonLinear.setVisibility(View.VISIBLE);
                holder.tv.setText(parcelables.get(position).getDescribe());
                holder.commonLinear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showAppItemActivity(parcelables.get(position), mContext);
                    }
                });
                NavServer.getInstance();
                // loadNews is static; it fetches pageSize rows of the object named by news, and
                // onNext turns them into Components through loadNewsList for a child adapter with
                // bpm_portal_news_item rows.
                NavServer.loadNews(news, pageSize).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseNetObserver<RetModel>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onNext(RetModel retModel) {
                        if (retModel == null || !retModel.isSuccess()) {
                            baseFragmentActivity.showError(retModel != null ? retModel.getMessage() : mContext.getString(R.string.LoadingFail));
                            return;
                        }
                        // This local list shadows the adapter's field; the click handler below
                        // reads the child adapter's list instead.
                        ArrayList<Component> parcelables = loadNewsList(retModel);

                        final ComponentAdapter recycleNoticeAdapter = new ComponentAdapter(holder.recyclerView.getContext(), parcelables, R.layout.bpm_portal_news_item);
                        holder.recyclerView.setNestedScrollingEnabled(false);
                        holder.recyclerView.setLayoutManager(new LinearLayoutManager(holder.recyclerView.getContext()));
                        holder.recyclerView.setAdapter(recycleNoticeAdapter);
                        recycleNoticeAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                Intent intent = new Intent(mContext, ViewActivity_.class);
                                // E.g. news "T", token "newsListPortlet" and id "7" give
                                // "/UIProcessor?Table=T&Token=newsListPortlet&ID=7&UIMode=UIMODE.NEWSBOARD.RECORD";
                                // the token is the xtype as stored, not upper-cased.
                                String nid = "ID=" + recycleNoticeAdapter.parcelables.get(position).getId();
                                String mUrl = "/UIProcessor?Table=" + news + "&Token=" + token;
                                String url = String.format("%s&%s&UIMode=UIMODE.NEWSBOARD.RECORD", mUrl, nid);
                                intent.putExtra("url", url);
                                intent.putExtra("type", 1);
                                intent.putExtra("className", "com.evvirio.bpm.news.fragment.NewsDetailFragment_");
                                mContext.startActivity(intent);
                            }
                        });
                    }
                });

                break;
            case LISTVIEWPORTLET:
                holder.recyclerView.setVisibility(View.VISIBLE);
                holder.roll_view_pager.setVisibility(View.GONE);
                holder.commonLinear.setVisibility(View.VISIBLE);
                holder.tv.setText(parcelables.get(position).getDescribe());
                // The list portlet also shows the header image.
                holder.imageView.setVisibility(View.VISIBLE);

                // The object name and operators go to VO_Todo, which copies the operators into
                // every child item.
                final String objectName = parcelables.get(position).getObject();
                final String operators = parcelables.get(position).getOperators();
                holder.commonLinear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showAppItemActivity(parcelables.get(position), mContext);
                    }
                });
                if (!StringUtils.isEmpty(objectName) && !StringUtils.isEmpty(objectName)) {
                    VO_Todo(holder, objectName, operators, pageSize);
                }

                break;
            case BPMNEWSLISTPORTLET:
                holder.recyclerView.setVisibility(View.VISIBLE);
                holder.roll_view_pager.setVisibility(View.GONE);
                holder.commonLinear.setVisibility(View.VISIBLE);
                holder.tv.setText(parcelables.get(position).getDescribe());
                holder.commonLinear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showAppItemActivity(parcelables.get(position), mContext);
                    }
                });
                // Always loads page 1; the page size text must be a plain integer or parseInt
                // throws NumberFormatException during the bind.
                requestNews(1, Integer.parseInt(pageSize), holder.recyclerView);
                break;
            // The general bg holds a JSON object that must give an int "height" and a "moreUrl".
            // Each bind removes and destroys the row's old WebView before adding a new one.
            case HTMLPORTLET:
                org.json.JSONObject js;
                try {
                    String props = parcelables.get(position).getGeneralBg();
                    // Example: {"height":300,"moreUrl":"/more"} makes the panel 300 px high and
                    // points the header tap at the server URL followed by "/more".
                    js = new org.json.JSONObject(props);
                    int htmlHeigt = js.getInt("height");
                    WebView portalHtml;
                    // Both URLs are the server URL followed by a stored path.
                    String objUrl = AppSession.getInstance().getServerUrl() + parcelables.get(position).getObject();
                    final String moreUrl = AppSession.getInstance().getServerUrl() + js.getString("moreUrl");

                    holder.commonLinear.setVisibility(View.VISIBLE);
                    holder.tv.setText(parcelables.get(position).getDescribe());
                    holder.contentPanel.setVisibility(View.VISIBLE);
                    // Walks backwards so removing a child does not shift the indexes still to be
                    // visited.
                    for (int c = holder.contentPanel.getChildCount() - 1; c >= 0; c--) {
                        View old = holder.contentPanel.getChildAt(c);
                        if (old instanceof WebView) {
                            holder.contentPanel.removeViewAt(c);
                            ((WebView) old).destroy();
                        }
                    }
                    // A new WebView loads the object URL with JavaScript enabled and is added to
                    // the emptied panel.
                    portalHtml = new WebView(mContext);
                    portalHtml.loadUrl(objUrl);
                    portalHtml.getSettings().setJavaScriptEnabled(true);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, htmlHeigt);
                    // The height goes on the panel, not on the WebView, and the panel centers its
                    // content.
                    holder.contentPanel.setLayoutParams(lp);
                    holder.contentPanel.setGravity(Gravity.CENTER);
                    holder.contentPanel.addView(portalHtml);
                    if (StringUtils.isNotEmpty(moreUrl)) {
                        holder.commonLinear.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The tap rewrites the row's own Component, so later binds of this
                                // row read the changed object and module.
                                Component newCom = parcelables.get(position);
                                newCom.setMoudle("bpmWebView");
                                newCom.setObject(moreUrl);
                                showAppItemActivity(newCom, mContext);
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A missing key or bad JSON stops the bind here and is shown as an error
                    // through the activity.
                    e.printStackTrace();
                    trans(mContext).showError(e.toString());
                }
                break;
            default:
                break;
        }

    }

    /**
     * Pages are built on demand from the adapter-wide draweeList; each is a new center-cropped
     * drawee that falls back to bg_addrever.
     */
    private class RollAdapter extends StaticPagerAdapter {
        @Override
        public View getView(ViewGroup container, int position) {
            SimpleDraweeView view = new SimpleDraweeView(container.getContext());
            ImageConfig.getInitalize().setImageWithErrorImage(view, draweeList.get(position), R.drawable.bg_addrever);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return view;
        }

        @Override
        public int getCount() {
            return draweeList.size();
        }

    }

    /**
     * Autoplay advances every 5000 ms with a 500 ms animation. The hint dots use the theme's
     * accent color, red when the theme has none, and are left out for a single image. size only
     * decides the hint; the page count comes from draweeList.
     */
    void initRollPaper(RollPagerView roll_view_pager, int size) {
        roll_view_pager.setPlayDelay(5000);
        roll_view_pager.setAnimationDurtion(500);
        roll_view_pager.setAdapter(new RollAdapter());
        final int[] attrsArray = new int[]{android.R.attr.colorAccent,};
        final int accentColor = mContext.obtainStyledAttributes(attrsArray).getColor(0, 0xff0000);
        if (size <= 1) {
            roll_view_pager.setHintView(null);
        } else {
            roll_view_pager.setHintView(new ColorPointHintView(mContext, accentColor, Color.WHITE));
        }
    }

    /**
     * Reads data, objectName, token, url and pageInfo from the response, then maps each data row
     * to a WorkFlowMode. The response url is stored as each mode's CSS and later becomes the base
     * of its detail URL. With an empty data array no list is set and changeWorkFlow leaves the
     * RecyclerView as it was.
     */
    private void loadWorkModel(RetModel retModel, RecyclerView recyclerViewWorkFlow) {
        JSONObject jsonObject = retModel.getResponse();
        JSONArray dataArray = jsonObject.getJSONArray("data");
        JSONObject js;

        Component component = new Component();
        component.setObject(jsonObject.getString("objectName"));
        component.setToken(jsonObject.getString("token"));
        component.setGeneralUrl(jsonObject.getString("url"));
        String url = jsonObject.getString("url");
        PageInfo pageInfo = JSON.parseObject(jsonObject.getString("pageInfo"), PageInfo.class);
        component.setPageInfo(pageInfo);

        if (dataArray.size() > 0) {
            ArrayList<WorkFlowMode> workFlowModes = new ArrayList<>();
            for (Object object : dataArray) {
                // JSON.toJSON turns each array element into a JSONObject so fields can be read by
                // name; a field the row lacks reads as null.
                js = (JSONObject) JSON.toJSON(object);
                WorkFlowMode workFlowMode = new WorkFlowMode();
                workFlowMode.setInitiator(js.getString("Initiator"));
                workFlowMode.setId(js.getString("id"));
                workFlowMode.setStatus(js.getString("Status"));
                workFlowMode.setWorkflow(js.getString("Workflow"));
                workFlowMode.setSubject(js.getString("Subject"));
                workFlowMode.setStepName(js.getString("StepName"));
                workFlowMode.setCSS(url);
                workFlowMode.setRowSelected(js.getString("rowSelected"));
                workFlowMode.setPhoto(js.getString("Photo"));
                workFlowMode.setTaskDate(js.getString("TaskDate"));
                workFlowMode.setInitDate(js.getString("InitDate"));
                workFlowModes.add(workFlowMode);
            }
            component.setWfs(workFlowModes);
        }
        changeWorkFlow(component, recyclerViewWorkFlow);
    }

    /**
     * @Description: 二次封装数据
     * @param: @param wfs
     * @return: void
     */
    private void changeWorkFlow(Component wfs, final RecyclerView recyclerViewWorkFlow) {
        // Each WorkFlowMode is wrapped in its own Component so the child adapter can bind it
        // through portalWorkFlow.
        ArrayList<Component> wfList = new ArrayList<>(0);
        if (wfs.getWfs() != null) {
            ArrayList<WorkFlowMode> wfsWfs = wfs.getWfs();
            if (wfsWfs.size() > 0) {
                for (WorkFlowMode mode : wfsWfs) {
                    Component wfParcelable = new Component();
                    WorkFlowMode workFlowMode = mode;
                    wfParcelable.setWorkFlowMode(workFlowMode);
                    wfList.add(wfParcelable);
                }

                //门户分发
                final ComponentAdapter recyclerViewWorkFlowAdapter = new ComponentAdapter(recyclerViewWorkFlow.getContext(), wfList, R.layout.bpm_portal_workflow_item);
                recyclerViewWorkFlow.setNestedScrollingEnabled(false);
                recyclerViewWorkFlow.setLayoutManager(new LinearLayoutManager(recyclerViewWorkFlow.getContext()));
                recyclerViewWorkFlow.setAdapter(recyclerViewWorkFlowAdapter);
                recyclerViewWorkFlowAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The detail URL is the stored CSS followed by "&View=Detail&" and the id,
                        // e.g. "U" and "9" give "U&View=Detail&9".
                        String id = recyclerViewWorkFlowAdapter.parcelables.get(position).getWorkFlowMode().getId();
                        String url = recyclerViewWorkFlowAdapter.parcelables.get(position).getWorkFlowMode().getCSS() + "&View=Detail&" + id;
                        baseFragmentActivity.showRXDialog("");
                        AppSession.getInstance().getHttpServer().post(url, new BaseResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Headers headers, String responseString) {
                                // A parsed ObjectUILayout opens the workflow screen; any other
                                // model shows its message, or the fallback text, as a toast. The
                                // finally block hides the dialog on every path of onSuccess,
                                // including the return after a parse error.
                                try {
                                    RetModel model = ObjectDataParser.parserObject(responseString);
                                    if (model instanceof ObjectUILayout) {
                                        baseFragmentActivity.hideRXDialog();
                                        showWorkflow((ObjectUILayout) model);
                                    } else {
                                        RxToast.error(StringUtils.defaultIfEmpty(model.getMessage(), "出错了"));
                                    }
                                } catch (Exception e) {
                                    RxToast.error(StringUtils.defaultIfEmpty(e.getMessage(), "出错了"));
                                    return;
                                } finally {
                                    baseFragmentActivity.hideRXDialog();
                                }
                            }

                            // On network failure the dialog is hidden after the base handler runs.
                            @Override
                            public void onFailure(Call call, IOException e) {
                                super.onFailure(call, e);
                                baseFragmentActivity.hideRXDialog();
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Passes the layout's form, operators, task description and URL to WorkflowActivity.
     */
    private void showWorkflow(ObjectUILayout model) {
        Intent intent = new Intent();
        intent.setClass(mContext, WorkflowActivity.class);
        intent.putExtra("formObject", model.getForm());
        intent.putParcelableArrayListExtra("operators", model.getOperators());
        intent.putExtra("taskDescribe", model.getTaskDescribe());
        intent.putExtra("url", model.getUrl());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Builds news lines in one of two shapes. A response with "objectName" maps id, UserID as the
     * time, Name as the text and the object name; otherwise each row maps id, time, title and the
     * first entry of pictures, e.g. ["/a.jpg","/b.jpg"] keeps "/a.jpg", while an empty array sets
     * no picture.
     */
    private ArrayList<Component> loadNewsList(RetModel retModel) {
        JSONObject jsonObject = retModel.getResponse();
        JSONArray dataArray = jsonObject.getJSONArray("data");
        JSONObject js;
        ArrayList<Component> componentArrayList = new ArrayList<>();
        if (jsonObject.containsKey("objectName")) {
            String objectName = jsonObject.getString("objectName");
            for (Object object : dataArray) {
                Component component = new Component();
                js = (JSONObject) JSON.toJSON(object);
                component.setId(js.getString("id"));
                component.setTime(js.getString("UserID"));
                component.setDescribe(js.getString("Name"));
                component.setObject(objectName);
                componentArrayList.add(component);
            }
        } else {
            for (Object object : dataArray) {
                Component component = new Component();
                js = (JSONObject) JSON.toJSON(object);
                component.setId(js.getString("id"));
                component.setTime(js.getString("time"));
                component.setDescribe(js.getString("title"));
                JSONArray pictureArray = js.getJSONArray("pictures");
                if (!pictureArray.isEmpty()) {
                    component.setGeneralUrl(pictureArray.getString(0));
                }
                componentArrayList.add(component);
            }
        }

        return componentArrayList;
    }

    /**
     * Loads a list portlet; a null or failed response changes nothing and shows no message. The
     * response's model.displayCol names the column used as each line's text, e.g. "Title" reads
     * each row's Title value. The response url goes into the general key and the portlet's
     * operators into every item. A tap shows the progress dialog and hands the item to
     * NavServer.getList.
     */
    public void VO_Todo(final MyViewHolder holder, final String objectName, final String operators, String pageSize) {
        NavServer.getInstance().portalWorkFlow(objectName, pageSize).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseNetObserver<RetModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onNext(RetModel retModel) {
                if (retModel == null || !retModel.isSuccess()) {
                    return;
                } else {
                    JSONObject dataJson = retModel.getResponse();
                    JSONArray dataArray = dataJson.getJSONArray("data");
                    String token = dataJson.getString("token");
                    String url = dataJson.getString("url");
                    String displayCol = dataJson.getJSONObject("model").getString("displayCol");
                    JSONObject js;
                    final ArrayList<Component> componentArrayList = new ArrayList<>();
                    for (Object object : dataArray) {
                        Component component = new Component();
                        js = (JSONObject) JSON.toJSON(object);
                        component.setGeneralKey(url);
                        component.setId(js.getString("id"));
                        component.setTime(js.getString("UserID"));
                        // A column the row lacks gives null text.
                        component.setDescribe(js.getString(displayCol));
                        component.setObject(objectName);
                        component.setOperators(operators);
                        componentArrayList.add(component);
                    }
                    final ComponentAdapter recycleNoticeAdapter = new ComponentAdapter(holder.recyclerView.getContext(), componentArrayList, R.layout.bpm_portal_news_item);
                    holder.recyclerView.setNestedScrollingEnabled(false);
                    holder.recyclerView.setLayoutManager(new LinearLayoutManager(holder.recyclerView.getContext()));
                    holder.recyclerView.setAdapter(recycleNoticeAdapter);
                    recycleNoticeAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            baseFragmentActivity.showRXDialog("");
                            NavServer.getInstance().getList(objectName, "", componentArrayList.get(position));
                        }
                    });
                }
            }
        });
    }

    /**
     * Binds a schedule contact: name, avatar and, on the swipe holder, a delete action. Unlike the
     * other binds, its listeners read getAdapterPosition at click time, so the index stays current
     * after earlier rows were removed.
     */
    private void scheduleInit(final MyViewHolder holder, final int position) {
        holder.simpleDraweeView.setVisibility(View.VISIBLE);
        holder.tv3.setText(parcelables.get(position).getGeneralName());
        ImageConfig.getInitalize().setImageWithErrorImage(holder.simpleDraweeView, ImageUtils.getPictureUrl(parcelables.get(position).getGeneralUrl()), R.drawable.unknown);
        if (holder instanceof ItemSwipeWithActionWidthViewHolder) {
            ItemSwipeWithActionWidthViewHolder viewHolder = (ItemSwipeWithActionWidthViewHolder) holder;
            viewHolder.mActionViewDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The server delete is started and the row is removed locally at once, without
                    // waiting for the reply.
                    int adapterPosition = holder.getAdapterPosition();
                    ScheduleServer.getInstance().scheduleDelete(String.valueOf(parcelables.get(adapterPosition).getBaseId()));
                    doDelete(adapterPosition);
                }
            });
        }

        holder.rlItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap returns RESULT_OK with the row's base id as "id" to the calling activity
                // and finishes the current one.
                Intent intent = new Intent();
                intent.putExtra("id", String.valueOf(parcelables.get(holder.getAdapterPosition()).getBaseId()));
                trans(mContext).setResult(Activity.RESULT_OK, intent);
                trans(mContext).finish();
            }
        });
    }

    /**
     * Holder for swipe rows; the touch helper asks getActionWidth how far the row may open.
     */
    class ItemSwipeWithActionWidthViewHolder extends MyViewHolder implements Extension {
        View mActionViewDelete;
        View mActionViewRefresh;

        public ItemSwipeWithActionWidthViewHolder(View itemView) {
            super(itemView);
            mActionViewDelete = itemView.findViewById(R.id.view_list_repo_action_delete);
            mActionViewRefresh = itemView.findViewById(R.id.view_list_repo_action_update);
            // Every touch-down starts a drag through the touch helper, and returning true keeps
            // the rest of the gesture on this itemView; the helper must be set before the first
            // touch.
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                        mItemTouchHelperExtension.startDrag(ItemSwipeWithActionWidthViewHolder.this);
                    }
                    return true;
                }
            });
        }

        @Override
        public float getActionWidth() {
            // Visibility 0 is View.VISIBLE, so the width of whichever action is shown is used;
            // e.g. loadSubordinate hides delete for rows not followed, and then the refresh width
            // applies.
            return mActionViewDelete.getVisibility() == 0 ? mActionViewDelete.getWidth() : mActionViewRefresh.getWidth();
        }
    }

    /**
     * Holder for flag 69905 rows; only the delete view is looked up and no touch handling is
     * added.
     */
    class ItemViewHolderWithRecyclerWidth extends MyViewHolder {
        View mActionViewDelete;

        public ItemViewHolderWithRecyclerWidth(View itemView) {
            super(itemView);
            mActionViewDelete = itemView.findViewById(R.id.view_list_repo_action_delete);

        }
    }

    /**
     * Loads a page of BPM news. Records come from data.records and are built by their model value:
     * 1 and 2 read the full article fields, 3 maps name, intro and special onto title, atta and
     * comment, and any other value keeps only id, model, title and image records. An empty or
     * missing record list leaves the RecyclerView as it was.
     */
    private void requestNews(int pageNo, int size, final RecyclerView mRecyclerView) {
        NewsServer newsServer = new NewsServer();
        newsServer.portalBPMNesw(pageNo, size).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseNetObserver<RetModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onNext(RetModel retModel) {
                JSONObject jsonObject = retModel.getResponse();
                JSONObject js;
                JSONArray array = jsonObject.getJSONObject("data").getJSONArray("records");
                if (array != null && array.size() > 0) {
                    // An empty token becomes "", and the same token is copied into every article
                    // of model 1 or 2.
                    String token = StringUtils.defaultIfEmpty(jsonObject.getString("token"), "");
                    ArrayList<BpmNews> newsArrayList = new ArrayList<>();
                    for (Object object : array) {
                        js = (JSONObject) JSON.toJSON(object);
                        BpmNews bpmNews = new BpmNews();
                        int model = js.getInteger("model");
                        bpmNews.setId(js.getString("id"));
                        bpmNews.setModel(model);
                        if (js.containsKey("title")) {
                            bpmNews.setTitle(js.getString("title"));
                        }

                        if (js.containsKey("imageRecords")) {
                            bpmNews.setImageRecords(js.getJSONArray("imageRecords").toJSONString());
                        }

                        if (model == 1 || model == 2) {
                            bpmNews.setComm(js.getInteger("comm"));
                            bpmNews.setClick(js.getInteger("click"));
                            bpmNews.setType(js.getInteger("type"));
                            bpmNews.setLike(js.getInteger("like"));
                            bpmNews.setTag(js.getString("tag"));
                            bpmNews.setPublishDate(js.getString("publishDate"));
                            bpmNews.setToken(token);
                            bpmNews.setPublishUser(js.getString("publishUser"));
                            bpmNews.setDigest(js.getString("digest"));
                            bpmNews.setPreviewImage(js.getString("previewImage"));
                            bpmNews.setNewsid(js.getString("newsid"));
                            bpmNews.setImageRecords(js.getJSONArray("imageRecords").toJSONString());
                        } else if (model == 3) {
                            String name = js.getString("name");
                            String intro = js.getString("intro");
                            boolean special = js.getBoolean("special");
                            bpmNews.setTitle(name);
                            bpmNews.setAtta(intro);
                            bpmNews.setComment(special);
                        }
                        newsArrayList.add(bpmNews);
                    }

                    final NewsRecycleAdapter newsRecycleAdapter = new NewsRecycleAdapter(mContext, newsArrayList);
                    mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                    mRecyclerView.setAdapter(newsRecycleAdapter);
                    newsRecycleAdapter.setOnItemClickListener(new NewsRecycleAdapter.OnRecyclerViewItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position, BpmNews bpmNews) {
                            // The item is taken from the clicked view's tag, not from the bpmNews
                            // argument, and is updated in place before being posted.
                            final BpmNews model = (BpmNews) view.getTag();
                            NewsServer newsServer = new NewsServer();
                            newsServer.newsItemType(model.getId()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseNetObserver<RetModel>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);

                                }

                                @Override
                                public void onNext(RetModel retModel) {
                                    JSONObject data = retModel.getResponse().getJSONObject("data");
                                    int type = data.getInteger("type");
                                    boolean existsLike = data.getBoolean("existsLike");
                                    boolean isAnonymousComment = data.getBoolean("isAnonymousComment");
                                    boolean isComment = data.getBoolean("isComment");
                                    String atta = null;
                                    // atta is first read as a string only to test emptiness; when
                                    // non-empty it is read again as an array and stored as its
                                    // JSON text, otherwise null is stored.
                                    if (StringUtils.isNotEmpty(data.getString("atta"))) {
                                        atta = data.getJSONArray("atta").toJSONString();
                                    }
                                    model.setComment(isComment);
                                    model.setExistsLike(existsLike);
                                    model.setAnonymousComment(isAnonymousComment);
                                    model.setAtta(atta);
                                    // The "getnewsdetail" event carries the updated model and the
                                    // type from the response.
                                    EventData event = new EventData("getnewsdetail");
                                    event.put("model", model);
                                    event.put("type", type);
                                    EventHelper.post(event);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Names must match the upper-cased xtype exactly for valueOf; WEBCHART has no case in portal,
     * so its blocks bind nothing.
     */
    private enum XTypeEnum {
        IMAGEVIEWPORTLET, BUTTONVIEWPORTLET, CLEARPORTLET, TODOWORKPORTLET, NEWSLISTPORTLET, LISTVIEWPORTLET, BPMNEWSLISTPORTLET, WEBCHART, HTMLPORTLET;
    }

    /**
     * Binds a subordinate row. A selected item counts as followed and shows only the delete
     * action, which unfollows; otherwise only the refresh action shows, which follows. Both post
     * "ReportFollow" on success and do not change the row themselves.
     */
    private void loadSubordinate(final MyViewHolder holder, final int position) {
        holder.tv.setText(parcelables.get(position).getGeneralName());
        boolean isAttention = parcelables.get(position).isSelected();
        if (holder instanceof ItemSwipeWithActionWidthViewHolder) {
            ItemSwipeWithActionWidthViewHolder viewHolder = (ItemSwipeWithActionWidthViewHolder) holder;
            if (isAttention) {
                viewHolder.mActionViewDelete.setVisibility(View.VISIBLE);
                viewHolder.mActionViewRefresh.setVisibility(View.GONE);
                viewHolder.mActionViewDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DailyServer.getInstance().reportUnFollow(parcelables.get(position).getId()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseNetObserver<RetModel>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                            }

                            @Override
                            public void onNext(RetModel retModel) {
                                EventHelper.post(new EventData("ReportFollow"));
                            }
                        });
                    }
                });
            } else {
                viewHolder.mActionViewDelete.setVisibility(View.GONE);
                viewHolder.mActionViewRefresh.setVisibility(View.VISIBLE);
                viewHolder.mActionViewRefresh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DailyServer.getInstance().reportFollow(parcelables.get(position).getId()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseNetObserver<RetModel>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                            }

                            @Override
                            public void onNext(RetModel retModel) {
                                EventHelper.post(new EventData("ReportFollow"));
                            }
                        });
                    }
                });
            }
        }

        ImageConfig.getInitalize().setImageWithErrorImage(holder.simpleDraweeView, ImageUtils.getPictureUrl(parcelables.get(position).getGeneralUrl()), R.drawable.unknown);
        holder.rlItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap closes any swiped-open row and posts "SubordinateDaily" with the row's
                // Component.
                mItemTouchHelperExtension.closeOpened();
                EventData event = new EventData("SubordinateDaily");
                event.put("model", parcelables.get(position));
                EventHelper.post(event);
            }
        });
    }

}
