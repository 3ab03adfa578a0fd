/*
 * Builds the home screen list. Each row shows one MenuSection: its description as the title and
 * its items in a horizontal SubCategoryRecyclerAdapter. Row 0 also shows a banner ViewPager when
 * gallery items were supplied through updateGalleryData before it is bound. A CountDownTimer
 * advances that pager every 2 seconds and restarts itself when it finishes, and dots in
 * mNavigation mark the current page. CurrentPosition is shared by the page-change listener and the
 * timer's advance step to track the shown banner. Each position has its own view type, so holders
 * are never reused across rows.
 */
package com.evvenor.nukkadshops.modules.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ns.arief.R;
import com.evvenor.nukkadshops.modules.customcomponents.NSBoldTextView;
import com.evvenor.nukkadshops.modules.product.SubCategoryItemDescriptionFragment;
import com.evvenor.nukkadshops.modules.stores.HomeFragment;
import com.evvenor.nukkadshops.modules.stores.PromoItemFragment;
import com.evvenor.nukkadshops.services.model.GalleryItem;
import com.evvenor.nukkadshops.services.model.MenuSection;
import com.evvenor.nukkadshops.util.ToastHelper;
import com.viewpager.transforms.effects.FadeOutTransformation;

import java.util.ArrayList;

/**
 *
 * This is the home screen item list adapter which shows the menu item list for each category
 */
public class CategoriesRecyclerAdapter extends RecyclerView.Adapter<CategoriesRecyclerAdapter.CategoriesViewHolder> {
    /**
     * A single field is enough because only row 0 shows banners. It is cancelled before each
     * rebind of row 0 and by the pager's attach listener.
     */
    private CountDownTimer countDownSlidingTimer;
    private ArrayList<MenuSection> feedItemList = new ArrayList<>();
    /**
     * Null until updateGalleryData runs. ViePagerAdapterPromo.getCount reads it directly, so the
     * pager gets its adapter only when this list is non-null and non-empty.
     */
    private ArrayList<GalleryItem> galleryItemsList = null;
    /**
     * Index of the shown banner. onPageSelected and setCurrentPosition write it, and each banner
     * load resets it to 0.
     */
    private int CurrentPosition = 0;
    private Context mContext;
    private HomeFragment mHomeFragment;


    /**
     * Adopts the caller's list rather than copying it.
     */
    public CategoriesRecyclerAdapter(final HomeFragment homeFragment,Context context, ArrayList<MenuSection> menuSectionGalleryResult) {
        this.feedItemList = menuSectionGalleryResult;
        this.mContext = context;
        this.mHomeFragment = homeFragment;

    }
    /**
     * The timer runs for banner count × 2000 ms and ticks every 2000 ms. For example, 3 banners
     * give a 6000 ms run. Each tick advances the pager one page, and onFinish starts the same
     * timer again, so rotation continues until it is cancelled.
     */
    private  void  loadHomeBanners(CategoriesViewHolder holder){
        if ((this.galleryItemsList != null) && (!this.galleryItemsList.isEmpty())) {
            holder.mAddViewPager.setAdapter(holder.mPromoAdatper);
            addNavigationViews(this.galleryItemsList.size(), holder);
            holder.mPromoAdatper.notifyDataSetChanged();
            // Marks the dot for the pager's current item before automatic advancing begins.
            setDotSelection(holder.mAddViewPager.getCurrentItem(), holder);
            CurrentPosition = 0;
            this.countDownSlidingTimer = new CountDownTimer(holder.mPromoAdatper.getCount() * 2000, 2000L) {
                public void onFinish() {
                    countDownSlidingTimer.start();
                }

                public void onTick(long millisUntilFinished) {
                    holder.mPromoAdatper.setCurrentPosition(holder);
                }
            };
            this.countDownSlidingTimer.start();
        }
    }
    // Adds one page indicator dot per banner
    protected void addNavigationViews(int viewPagerLength, CategoriesViewHolder holder) {
        // Clearing first keeps the dot count equal to the banner count when row 0 is rebound.
        holder.mNavigation.removeAllViews();
        for (int i = 0; i < viewPagerLength; i++) {
            ImageView itemView = new ImageView(this.mContext);
            itemView.setImageResource(R.drawable.pager_selctor);
            // Each dot after the first is offset 10 px to the left.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(10, 0, 0, 0);
            layoutParams.gravity = Gravity.CENTER;
            itemView.setLayoutParams(layoutParams);
            holder.mNavigation.addView(itemView);
        }
    }

    public int getItemCount() {
        return this.feedItemList.size();
    }

    /**
     * The position serves as the stable id.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Using the position as view type gives row 0 the only type 0. The attach listener relies on
     * this to recognise the banner row.
     */
    public int getItemViewType(int position) {
        return position;
    }

    public void onBindViewHolder(final CategoriesViewHolder holder, int index) {
        // Banners show only at index 0, and only with a non-empty gallery list.
        if (this.galleryItemsList != null&& index==0 && this.galleryItemsList.size() > 0){
            holder.mParentLyt.setVisibility(View.VISIBLE);
            holder.mAddViewPager.setPageTransformer(true, new FadeOutTransformation());
            if(countDownSlidingTimer!=null) {
                // Cancelling before loadHomeBanners replaces the timer keeps a single timer
                // driving the pager.
                countDownSlidingTimer.cancel();
            }
            holder.mAddViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                public void onPageScrollStateChanged(int state) {}

                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

                public void onPageSelected(int position) {
                    CurrentPosition = position;
                    setDotSelection(position, holder);

                }
            });
            loadHomeBanners(holder);
        }else{
            holder.mParentLyt.setVisibility(View.GONE);
        }
        MenuSection feedItem = this.feedItemList.get(index);
        SubCategoryItemDescriptionFragment descriptionFragment = new SubCategoryItemDescriptionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("categoryID", feedItem.getSubtitle());
        bundle.putString("CategoryName", feedItem.getDescription());
        descriptionFragment.setArguments(bundle);
        holder.mTextView.setText(feedItem.getDescription());
        // The section's subtitle is passed along with its items, the same value that goes into the
        // bundle as categoryID.
        holder.adapter.updateData(feedItem.getItems(),feedItem.getSubtitle());
        holder.adapter.categoryName(feedItem.getDescription());
        holder.mTextView.setVisibility(View.VISIBLE);
        holder.mRecyclerView.setVisibility(View.VISIBLE);
        // Rows after the first never show the banner area.
        if (index>=1){
            holder.mParentLyt.setVisibility(View.GONE);
        }

    }
    public CategoriesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_row_categories, parent, false);
        return new CategoriesViewHolder(view);
    }
    /**
     * Emptying the inner adapter keeps a recycled holder from showing the previous section's
     * items.
     */
    public void onViewRecycled(CategoriesViewHolder holder) {
        holder.adapter.updateData(new ArrayList<>(), "");
        holder.adapter.notifyDataSetChanged();
        super.onViewRecycled(holder);
    }
    public void setDotSelection(int position, CategoriesViewHolder holder) {
        for (int i = 0; i < holder.mNavigation.getChildCount(); i++) {
            ImageView itemView = (ImageView) holder.mNavigation.getChildAt(i);
            // The dot at position gets the selected drawable and all others get the unselected
            // one. A position past the dot count leaves none selected.
            int selection = i == position ? R.drawable.selector_page_selcted : R.drawable.selector_load_more_drawable;
            itemView.setImageResource(selection);
        }
    }

    /**
     * No notify call here, so the banners appear only on the next bind of row 0.
     */
    public void updateGalleryData(ArrayList<GalleryItem> galleryItems){
        this.galleryItemsList = galleryItems;
    }
    /**
     * Holder view for the item in home screen
     */
    public class CategoriesViewHolder extends RecyclerView.ViewHolder{
        protected SubCategoryRecyclerAdapter adapter;
        protected RecyclerView mRecyclerView;
        protected NSBoldTextView mTextView;
        private LinearLayout mNavigation;
        private RelativeLayout mParentLyt;
        private ViewPager mAddViewPager;
        private ViePagerAdapterPromo mPromoAdatper;


        public CategoriesViewHolder(View v) {
            super(v);
            mRecyclerView = (RecyclerView) v.findViewById(R.id.recycler_view_categories_row);
            // Allows up to 20 recycled views of type 0 in the inner list's pool.
            mRecyclerView.getRecycledViewPool().setMaxRecycledViews(0, 20);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(CategoriesRecyclerAdapter.this.mContext, LinearLayoutManager.HORIZONTAL, false));
            adapter = new SubCategoryRecyclerAdapter( CategoriesRecyclerAdapter.this.mContext);
            mRecyclerView.setAdapter(adapter);
            mTextView = (NSBoldTextView) v.findViewById(R.id.text_view_title_categories);
            this.mNavigation = (LinearLayout) v.findViewById(R.id.navigation_circle_ll);
            mParentLyt = (RelativeLayout) v.findViewById(R.id.parent);
            this.mAddViewPager = (ViewPager) v.findViewById(R.id.pager);
            // Banner fragments use the home fragment's child fragment manager, so they belong to
            // the home screen.
            this.mPromoAdatper = new ViePagerAdapterPromo(CategoriesRecyclerAdapter.this.mHomeFragment.getChildFragmentManager());
            // The banner timer of row 0 stops when its pager leaves the window (the row scrolls
            // away or is recycled, the home screen is replaced or destroyed) and starts again
            // when the pager comes back.
            this.mAddViewPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                public void onViewAttachedToWindow(View view) {
                    // getItemViewType() is 0 only for the banner row, because the view type equals
                    // the position.
                    if (getItemViewType() == 0 && countDownSlidingTimer != null) {
                        countDownSlidingTimer.cancel();
                        countDownSlidingTimer.start();
                    }
                }

                public void onViewDetachedFromWindow(View view) {
                    if (getItemViewType() == 0 && countDownSlidingTimer != null) {
                        countDownSlidingTimer.cancel();
                    }
                }
            });

        }

    }

    public class ViePagerAdapterPromo extends FragmentStatePagerAdapter{
        public ViePagerAdapterPromo(FragmentManager fm) {
            super(fm);
        }

        public int getCount() {
            return galleryItemsList.size();
        }

        /**
         * Each page's fragment is built from its index alone.
         */
        public Fragment getItem(int position) {
            ToastHelper.logDebug("Postion getItem : " + position);
            return PromoItemFragment.getInstance(position);
        }

        /**
         * Every page is rebuilt on notifyDataSetChanged.
         */
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager drop and recreate its pages.
            return POSITION_NONE;
        }

        public void setCurrentPosition(CategoriesViewHolder holder) {
            if (galleryItemsList != null) {
                // Wraps around after the last banner. For example, with 3 banners, 2 goes to 0 and
                // 0 goes to 1.
                CurrentPosition = CurrentPosition >= -1 + galleryItemsList.size() ? 0 : CurrentPosition + 1;
                holder.mAddViewPager.setCurrentItem(CurrentPosition, true);
            }
        }
    }
}
