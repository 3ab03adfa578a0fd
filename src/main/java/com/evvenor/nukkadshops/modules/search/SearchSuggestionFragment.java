/*
 * Runs a search screen. As the user types, the list below the search field shows saved recent
 * searches for empty or one-character input, or bundled keywords filtered by the text. Choosing or
 * submitting a query fetches matching products page by page into a recycler list. Recent searches
 * are kept in the fetch service and saved to preferences both as a comma-joined string and as a
 * string set. Quantity changes made in the results are collected in a sku-to-quantity map and sent
 * to the cart manager in one batched call when the fragment pauses. A scroll listener shares the
 * loading flag and page number with the fetch method, so the next page is requested only after the
 * previous one has grown the list.
 */
package com.evvenor.nukkadshops.modules.search;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ns.arief.R;
import com.evvenor.nukkadshops.util.AnalyticsHelper;
import com.evvenor.nukkadshops.util.CartHelper;
import com.evvenor.nukkadshops.util.FormatUtils;
import com.evvenor.nukkadshops.util.KeywordReader;
import com.evvenor.nukkadshops.util.NetworkUtils;
import com.evvenor.nukkadshops.util.Predicate;
import com.evvenor.nukkadshops.util.PrefsHelper;
import com.evvenor.nukkadshops.util.ToastHelper;
import com.evvenor.nukkadshops.modules.activity.MainActivity;
import com.evvenor.nukkadshops.modules.adapter.SubCategoryItemsRecyclerAdapter;
import com.evvenor.nukkadshops.modules.customcomponents.LinearLayoutThatDetectsSoftKeyboard;
import com.evvenor.nukkadshops.modules.product.SubCategoryItemsFragment;
import com.evvenor.nukkadshops.modules.stores.BaseFragment;
import com.evvenor.nukkadshops.services.NukkadShopApplication;
import com.evvenor.nukkadshops.services.OperationCallback;
import com.evvenor.nukkadshops.services.StoreService;
import com.evvenor.nukkadshops.services.model.ProductVariant;
import com.evvenor.nukkadshops.services.model.ShopInfo2;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class SearchSuggestionFragment extends BaseFragment {

	private ImageView mBackButton = null;
	
	private ImageView mSearchButton = null;
	
	private EditText mSearchText = null;
	private View rootView = null;
	
	private ListView mSearchSuggestionListView = null;
	
	private TextView mRecentSearchText = null;
	
	private ImageView cancel_button=null;
	
	/**
	 * Scratch list that showSuggestions refills with every keyword before filtering, and that
	 * suggestion clicks append to; it is also the adapter's first backing list.
	 */
	private final ArrayList<String> recentSearches = new ArrayList<String>();
	
	/**
	 * Saved under the "recent_searches" preference key; it is replaced wholesale when an entry is
	 * removed from the history list.
	 */
	private Set<String> mSearchSet=new HashSet<String>();
	
	private SearchSuggestionAdapter adapter = null;
	private Activity mContext;
	private int resultCount;
	private LinearLayoutThatDetectsSoftKeyboard mLayout;
	/**
	 * Pending cart changes keyed by sku, holding the latest quantity as a string; insertion order
	 * fixes the order of the comma lists sent in updateCartApi.
	 */
	private final LinkedHashMap<String, String> updatedItemsHashMap = new LinkedHashMap<>();
	
	private List keyWordsList=new ArrayList<>();
	
	/**
	 * Shared by launchSearchResultsFragment (resets it to 1), the scroll listener (sets the next
	 * page) and getAPIData's callback, which uses it to decide whether an empty or failed page
	 * means "no results".
	 */
	private int pageNo = 1;
	private String eventID="";
	/**
	 * Fetched once when the fragment is constructed and then used for recent searches and keyword
	 * suggestions alike.
	 */
	private final StoreService productServices = getApp().getFetchService();
	private RecyclerView mSubCategoryItemsRecyclerView;
	private LinearLayoutManager mLayoutManager;
	private View noResultFoundLayout;
	private SubCategoryItemsRecyclerAdapter mSubCategoryItemsRecyclerAdapter;
	
	private final TextWatcher mSearchTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The cancel icon and the search icon are shown in opposite cases, so exactly one of
			// them is visible for any text length.
			cancel_button.setVisibility(s.length()!=0 ?View.VISIBLE:View.GONE);
			mSearchButton.setVisibility(s.length() == 0 ? View.VISIBLE : View.GONE);
			// Zero or one typed character keeps the recent history; from two characters on, the
			// keyword suggestions replace it.
			if (s.length() == 0 || s.length()==1) { 
				showRecentHistory();
			} else {
				showSuggestions(s);
				
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
										int after) {
		
		}
		
		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	
	
	private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view,
								final int position, long id) {
			// The item is read from the adapter when the delayed runnable runs, 100 ms after the
			// click, so it reflects the adapter's data at that moment.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					String searchKey = (String) adapter.getItem(position);
					mSearchButton.setVisibility(View.GONE);
					cancel_button.setVisibility(View.VISIBLE);
					mSearchText.setText(searchKey);
					// The key is added to the local list only when neither that list nor the
					// service's recent searches already holds it, which avoids duplicates.
					if(!recentSearches.contains(searchKey)&& !productServices.getRecentSearches().contains(searchKey)){
						recentSearches.add(searchKey);
					}
					launchSearchResultsFragment(searchKey);
				}
				
			}, 100);
		}
		
	};
	
	private final View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.icon_cancel:
					// The text is cleared while the watcher is still attached, so the watcher
					// itself reloads the recent history into the list; showRecentHistoryView below
					// only resets visibility and the label.
					mSearchText.setText("");
					mSearchText.requestFocusFromTouch();
					mSearchText.removeTextChangedListener(mSearchTextWatcher);
					cancel_button.setVisibility(View.GONE);
					mSearchButton.setVisibility(View.VISIBLE);
					mSearchSuggestionListView.setVisibility(View.VISIBLE);
					mSubCategoryItemsRecyclerView.setVisibility(View.GONE);
					noResultFoundLayout.setVisibility(View.GONE);
					showRecentHistoryView();
					mSearchText.addTextChangedListener(mSearchTextWatcher);
					break;
				
				case R.id.icon_back:
					hideSoftKeyboard();
					popBackStack();
					break;
				
				case R.id.icon_search:
					// Unlike the keyboard search action, this path trims the text before checking
					// that it is non-empty and launching the search.
					String searchKey = mSearchText.getText().toString().trim();
					if (searchKey.length() > 0) {
						mSearchButton.setVisibility(View.GONE);
						cancel_button.setVisibility(View.VISIBLE);
						launchSearchResultsFragment(searchKey);
                    } else {
                        
                        ToastHelper.showShortToast(mContext, getString(R.string.toast_msg_enter_search_key));
					}
					break;
			}
		}
	};
	
	private String searchKey = "";
	
	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);
		mContext = context;
		
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		
		// The inflated view is kept across view re-creation. On reuse it is detached from its old
		// parent, because Android refuses to add a view that already has a parent, and init runs
		// only on first inflation.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_search, container,
											false);
			init();
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
		
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Clears the shared results list that the recycler adapter was built on, so a later search
		// screen starts from an empty list.
		getApp().getFetchService().getSearchResults().clear();
	}
	
	@Override
	public void onPause() {
		noResultFoundLayout.setVisibility(View.GONE);
		super.onPause();
		// Flushes quantity changes made in the results list, so leaving the screen sends them to
		// the cart.
		updateCartApi();
	}
	
	private void updateCartApi() {
		if (!updatedItemsHashMap.isEmpty()) {
			// Builds two parallel comma lists, e.g. {S1="2", S2="0"} gives "S1,S2" and "2,0" once
			// the trailing commas are deleted.
			StringBuilder skuIds = new StringBuilder();
			StringBuilder quantities = new StringBuilder();
			for (String skuName : updatedItemsHashMap.keySet()) {
				skuIds.append(skuName).append(",");
				quantities.append(updatedItemsHashMap.get(skuName)).append(",");
			}
			if (skuIds.length() > 0 && quantities.length() > 0) {
				skuIds.deleteCharAt(skuIds.length() - 1);
				quantities.deleteCharAt(quantities.length() - 1);
				// The pending map is emptied before the request is sent. A failed request puts its
				// changes back for the next pause, as NetworkChangeReceiver keeps unsynced counts;
				// a sku changed again meanwhile keeps its newer value.
				final LinkedHashMap<String, String> sentItems = new LinkedHashMap<>(updatedItemsHashMap);
				updatedItemsHashMap.clear();
				getApp().getCartManager().updateCartItems(skuIds.toString(), quantities.toString(), new OperationCallback() {
					@Override
					public void operationComplete(boolean success, int errorCode, String errMsg) {
						if (!success) {
							// Worked case: if {A=2} was sent and, meanwhile, A became 3 and B
							// became 1, sentItems becomes {A=3, B=1}, and that is what goes back
							// into the pending map.
							sentItems.putAll(updatedItemsHashMap);
							updatedItemsHashMap.putAll(sentItems);
						}
						((MainActivity) mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								((MainActivity) mContext).invalidateOptionsMenu();
							}
						});
					}
				});
				
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		((MainActivity) mContext).setTitleAndMenu("Search", 1);
		((MainActivity) mContext).hideToolBar();
		((MainActivity) mContext).invalidateOptionsMenu();
		
		// Results are re-synced with the cart after returning from another screen. The map is
		// keyed by each variant's getItemId() value and holds its getQuantity() value.
		if(mSubCategoryItemsRecyclerAdapter!=null && mSubCategoryItemsRecyclerAdapter.getItemCount()>0){
			List<ProductVariant> listCartItems = new ArrayList<ProductVariant>(getApp().getCartManager().getCartItems().values());
			LinkedHashMap<String, String> cartItems = new LinkedHashMap<>();
			for (ProductVariant variant : listCartItems) {
				cartItems.put(variant.getItemId(), variant.getQuantity());
			}
			mSubCategoryItemsRecyclerAdapter.updateCartData(cartItems);
			mSubCategoryItemsRecyclerAdapter.notifyDataSetChanged();
			mSubCategoryItemsRecyclerView.setVisibility(View.VISIBLE);
			mSearchSuggestionListView.setVisibility(View.GONE);
			mRecentSearchText.setVisibility(View.GONE);
		}
		
		hideSoftKeyboard();
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		showKeyboard();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		hideSoftKeyboard();
	}
	@Override
	protected void initViews() {
		// All view lookups must run before registerEvents, which attaches listeners to these
		// references.
		mLayout = (LinearLayoutThatDetectsSoftKeyboard) rootView.findViewById(R.id.linearSoftKeyPadLayout);
		mBackButton = (ImageView) rootView.findViewById(R.id.icon_back);
		mSearchButton = (ImageView) rootView.findViewById(R.id.icon_search);
		mSearchText = (EditText) rootView.findViewById(R.id.search_suggetion);
		mSearchSuggestionListView = (ListView) rootView.findViewById(R.id.seach_suggetsion_listView);
		mRecentSearchText = (TextView) rootView.findViewById(R.id.recent_search_text);
		cancel_button = (ImageView) rootView.findViewById(R.id.icon_cancel);
		mSubCategoryItemsRecyclerView = (RecyclerView) rootView.findViewById(R.id.sub_category_items_recycler_view);
		
		mLayoutManager = new LinearLayoutManager(mContext);
		mSubCategoryItemsRecyclerView.setLayoutManager(mLayoutManager);
		// The same listener instance is reset through clearValues at the start of every new
		// search.
		mSubCategoryItemsRecyclerView.addOnScrollListener(onScrollListener);
		
		noResultFoundLayout = rootView.findViewById(R.id.search_no_search_result_layout);
		noResultFoundLayout.setVisibility(View.GONE);
		mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBarListLoader);
		mProgressBar.setIndeterminate(true);
		
	}
	
	private ProgressBar mProgressBar;
	
	@Override
	protected void registerEvents() {
		mBackButton.setOnClickListener(this.onClickListener);
		mSearchButton.setOnClickListener(this.onClickListener);
		mSearchText.setOnEditorActionListener(this.onEditTextDoneListener);
		mSearchSuggestionListView.setOnItemClickListener(this.onItemClickListener);
		mLayout.setListener(this.softKeypadListener);
		cancel_button.setOnClickListener(this.onClickListener);
	}
	
	private final LinearLayoutThatDetectsSoftKeyboard.Listener softKeypadListener =
				new LinearLayoutThatDetectsSoftKeyboard.Listener() {
					@Override
					public void onSoftKeyboardShown(final boolean isShowing) {
						
						((MainActivity) mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The bottom cart bar is toggled only when the stored cart count
								// is positive; it is hidden while the keyboard is up and restored,
								// with a menu refresh, when it closes.
								if (PrefsHelper.getFloat(mContext, "cartcount", 0) > 0) {
									if (isShowing) {
										mContext.findViewById(R.id.cart_bottom_layout).setVisibility(View.GONE);
									} else {
										mContext.findViewById(R.id.cart_bottom_layout).setVisibility(View.VISIBLE);
										((MainActivity) mContext).invalidateOptionsMenu();
									}
									
								}
								
							}
						});
					}
				};
	
	private final TextView.OnEditorActionListener onEditTextDoneListener =
				new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
													KeyEvent event) {
						// Only the keyboard's search action is consumed; the untrimmed text is
						// passed on, and launchSearchResultsFragment capitalizes it.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							String searchKey = v.getText().toString();
							if (searchKey.trim().length() > 0) {
								launchSearchResultsFragment(searchKey);
							} else {
								
								ToastHelper.showShortToast(mContext, getString(R.string.toast_msg_enter_search_key));
								
								
							}
							return true;
						}
						return false;
					}
				};
	/**
	 * Order matters here: views first, then listeners, then the suggestion adapter that
	 * showRecentHistory updates further down.
	 */
	private void init() {
		initViews();
		registerEvents();
		initObjects();
		getApp().getHub().setEnabled(true);
		
		InputStream inputStream = getResources().openRawResource(R.raw.keywords);
		KeywordReader keywordReader = new KeywordReader(inputStream);
		keyWordsList =keywordReader.readKeywords();
		// The case-insensitive TreeSet removes duplicates and sorts alphabetically; e.g. "Rice",
		// "rice", "Atta" becomes ["Atta", "Rice"], keeping the first spelling added.
		Set<String> listSet=new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		listSet.addAll(keyWordsList);
		keyWordsList= new ArrayList<String>(listSet);
		mSearchSet=PrefsHelper.getStringSet(mContext, "recent_searches", new HashSet<String>());
		String recentSearches = PrefsHelper.getString(mContext, "recent_search", "");
		
		// TextUtils.split returns an empty array for an empty string, so no saved history gives an
		// empty recent list rather than one blank entry.
		productServices.replaceRecentSearches(Arrays.asList(TextUtils.split(recentSearches, ",")));
		
		
		showRecentHistory();
		mSearchText.setText("");
		mSearchText.requestFocusFromTouch();
		
		// The watcher is attached only after the text has been cleared, so that setText does not
		// run it during setup.
		mSearchText.addTextChangedListener(this.mSearchTextWatcher);
		
	}
	
	private void initObjects() {
		mSearchSuggestionListView.setVisibility(View.VISIBLE);
		// Removes duplicates through a HashSet, which does not keep the list's order; the adapter
		// then wraps this same list object.
		Set<String> hashSet=new HashSet<String>();
		hashSet.addAll(recentSearches);
		recentSearches.clear();
		recentSearches.addAll(hashSet);
		adapter = new SearchSuggestionAdapter(mContext, recentSearches);
		mSearchSuggestionListView.setAdapter(adapter);
	}
	
	private void launchSearchResultsFragment(String key) {
		
		final String text = FormatUtils.capitalize(key);
		
		// Offline, only a toast is shown; neither the history nor the views change.
		if (NetworkUtils.isConnected(mContext)) {
			NukkadShopApplication.getInstance().getFetchService().searchResults.clear();
			// Resets the paging counters so the first page of the new query arrives with a
			// previous total of zero.
			onScrollListener.clearValues();
			hideSoftKeyboard();
			productServices.addRecentSearch(text);
			if(!mSearchSet.contains(text)) {
				mSearchSet.add(text);
			}
			
			// Both preference forms are rewritten on every search so the history survives a
			// restart.
			PrefsHelper.saveString(mContext, "recent_search", TextUtils.join(",", productServices.getRecentSearches()));
			PrefsHelper.saveStringSet(mContext, "recent_searches", mSearchSet);
			
			final Bundle args = new Bundle();
			args.putString("searchKey", text);
			
			// The first page is fetched 300 ms later; page number and results are reset inside the
			// runnable, right before getAPIData.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					pageNo=1;
					getApp().getFetchService().getSearchResults().clear();
					getAPIData(text);
					
				}
				
			}, 300);
			
			
			mRecentSearchText.setVisibility(View.GONE);
			mSearchSuggestionListView.setVisibility(View.GONE);
			mContext.findViewById(R.id.cart_bottom_layout).setVisibility(View.GONE);
			mSubCategoryItemsRecyclerView.setVisibility(View.VISIBLE);
			
			String spLabel = PrefsHelper.getString(mContext, "onlineSpLable", getString(R.string.sp));
			// A stored but empty label falls back to the same resource string as a missing one.
			if (spLabel.isEmpty()) {
				spLabel = getString(R.string.sp);
			}
			
			// The new adapter is bound to the shared results list before the delayed fetch runs,
			// so that fetch's callback only has to call notifyDataSetChanged. It starts with an
			// empty cart map; onResume fills it from the cart later.
			mSubCategoryItemsRecyclerAdapter = new SubCategoryItemsRecyclerAdapter(mContext, getApp().getFetchService().getSearchResults(), 2, new LinkedHashMap<String, String>(), cartUpdateListener, spLabel);
			mSubCategoryItemsRecyclerView.setAdapter(mSubCategoryItemsRecyclerAdapter);
			mSubCategoryItemsRecyclerAdapter.categoryName = text;
		} else {
			ToastHelper.showShortToast(mContext, getString(R.string.no_internet_found));
		}
	}
	
	
	/**
	 * Keeps elements that match the predicate, then sorts them by length, shortest first.
	 * Collections.sort is stable, so entries of equal length keep their alphabetical keyword
	 * order.
	 */
	private ArrayList<String> filter(Collection<String> base, Predicate<String> predicate) {
		ArrayList<String> result = new ArrayList<String>();
		for (String element : base) {
			if (predicate.apply(element)) {
				result.add(element);
			}
		}
		Collections.sort(result, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				// Example for query "ri": "Rice", "Brinjal", "Rice Flour" sort as 4, 7 and 10
				// characters in that order.
				return lhs.length() - rhs.length();
			}
		});
		
		return result;
	}
	
	
	private void showRecentHistory() {
		showRecentHistoryView();
		// Passes a copy of the service's history with the history flag set, which makes each row
		// show its close button.
		adapter.updateData(new ArrayList<String>(productServices.getRecentSearches()), true);
	}
	
	
	private void showRecentHistoryView() {
		mRecentSearchText.setVisibility(View.VISIBLE);
		noResultFoundLayout.setVisibility(View.GONE);
		mSubCategoryItemsRecyclerView.setVisibility(View.GONE);
		mSearchSuggestionListView.setVisibility(View.VISIBLE);
		showRecentSearchText();
		
	}
	
	private void showRecentSearchText() {
		// The label is shown only when there is at least one recent search, so an empty history
		// shows just the list area.
		if (!productServices.getRecentSearches().isEmpty()) {
			mRecentSearchText.setText(getString(R.string.recent_search));
			mRecentSearchText.setVisibility(View.VISIBLE);
		} else {
			mRecentSearchText.setVisibility(View.GONE);
		}
	}
	
	private void showSuggestions(final CharSequence search) {
		mRecentSearchText.setText(getString(R.string.Suggestions));
		mRecentSearchText.setVisibility(View.VISIBLE);
		noResultFoundLayout.setVisibility(View.GONE);
		// The scratch list is refilled with the full keyword list on every keystroke, so each call
		// filters from the whole keyword list, not from the previous results.
		recentSearches.clear();
		recentSearches.addAll(keyWordsList);
		// Keywords match by prefix, or by substring once the query is longer than one character
		Predicate<String> startsWith = new Predicate<String>() {
			@Override
			public boolean apply(String string) {
				String name = string.trim().toLowerCase();
				// Example: with "at", "Atta" matches by prefix; with "ta", it matches only through
				// the substring check, which a one-letter query never reaches.
				String inputSearch = search.toString().trim().toLowerCase();
				boolean startsWith = name.startsWith(inputSearch);
				if (startsWith == false && inputSearch.length() > 1) {
					startsWith = name.contains(inputSearch);
				}
				return startsWith;
			}
		};
		
		ArrayList<String> filteredValues = filter(recentSearches, startsWith);
		if (search.length() == 1 && filteredValues.size() <= 10 && filteredValues.size() > 0) {
			adapter.updateData(new ArrayList<String>(filteredValues.subList(0, filteredValues.size())), false);
		} else {
			adapter.updateData(filteredValues, false);
		}
		// With no matches, both the label and the list are hidden and no results list is shown
		// either.
		if (filteredValues.size() == 0) {
			mRecentSearchText.setVisibility(View.GONE);
			mSearchSuggestionListView.setVisibility(View.GONE);
		} else {
			mRecentSearchText.setVisibility(View.VISIBLE);
			mSubCategoryItemsRecyclerView.setVisibility(View.GONE);
			mSearchSuggestionListView.setVisibility(View.VISIBLE);
			
		}
	}
	
	private void getAPIData(final String search) {
		// Records the key again on every call, paging included; the string set is updated here but
		// saved to preferences only elsewhere.
		productServices.addRecentSearch(search);
		
		mSearchSet.add(search);
		
		// Offline, a reload hook is registered with the activity that repeats this same call, and
		// nothing is requested.
		if (!NetworkUtils.isConnected(mContext)) {
			((MainActivity) mContext).setFragmentPageListener(new MainActivity.ReloadListener() {
				@Override
				public void reload(View v) {
					getAPIData(search);
				}
			});
			return;
		}
		// Only the first page uses the blocking dialog; later pages rely on the inline progress
		// bar shown by onLoadMore.
		if (pageNo == 1) {
			showProgressDialog();
		}
		
		String storeId = PrefsHelper.getString(mContext, "storeId", "");
		searchKey = search;
		ToastHelper.logInfo("STORE_ID" + storeId);
		ToastHelper.logInfo("searchKey" + searchKey);
		
		Map<String, String> eventValues = new HashMap<String, String>();
		eventValues.put("StoreId", storeId);
		eventValues.put("Search Key", searchKey);
		AnalyticsHelper.logEventWithParams("Text Search", eventValues);
		
		ToastHelper.logDebug("PAge::COUNT::OUTSIDE" + pageNo);
		
		
		// The callback is moved to the UI thread before touching views, since it may be called
		// from another thread.
		getApp().getFetchService().searchStores(storeId, pageNo, searchKey, new OperationCallback() {
			@Override
			public void operationComplete(final boolean isSuccess, final int errorCode, String errMsg) {
				((MainActivity) mContext).runOnUiThread(new Runnable() {
					public void run() {
						
						if (isSuccess) {
							ToastHelper.logDebug("PAge::COUNT" + pageNo);
							// The adapter already holds the shared results list, so it only needs
							// to be told that the data changed.
							mSubCategoryItemsRecyclerAdapter.notifyDataSetChanged();
							CartHelper.loadCartCounts(mContext, getApp().getFetchService().getSearchResults());
							CartHelper.updateSkuQuantities(mContext, getApp().getFetchService().getSearchResults());
							
							noResultFoundLayout.setVisibility(View.GONE);
							mSearchSuggestionListView.setVisibility(View.GONE);
							mSubCategoryItemsRecyclerView.setVisibility(View.VISIBLE);
							mRecentSearchText.setVisibility(View.GONE);
							if (mSubCategoryItemsRecyclerAdapter != null) {
								resultCount = mSubCategoryItemsRecyclerAdapter.getItemCount();
							}
						} else if (errorCode == -1) {
							if (!NetworkUtils.isConnected(mContext)) {
								((MainActivity) mContext).setFragmentPageListener(new MainActivity.ReloadListener() {
									@Override
									public void reload(View v) {
										getAPIData(search);
									}
								});
								return;
							}
						} else {
							// Failures past the first page leave the already loaded results
							// visible.
							if (pageNo == 1) {
								mSubCategoryItemsRecyclerView.setVisibility(View.GONE);
								noResultFoundLayout.setVisibility(View.VISIBLE);
							}
							
						}
						// An empty first page shows the no-result layout, even when the request
						// succeeded.
						if (mSubCategoryItemsRecyclerAdapter.getItemCount() == 0 && pageNo == 1) {
							mSubCategoryItemsRecyclerView.setVisibility(View.GONE);
							noResultFoundLayout.setVisibility(View.VISIBLE);
						}
						dismissProgressDialog();
						
						mProgressBar.setVisibility(View.INVISIBLE);
					}
				});
				
				
			}
			
			
		});
		
	}
	
	/**
	 * Runs for each quantity change in the results list: it records the new quantity for the
	 * batched sync and adjusts the stored cart count and price right away.
	 */
	private final SubCategoryItemsFragment.CartUpdateListener cartUpdateListener = new SubCategoryItemsFragment.CartUpdateListener() {
		
		@Override
		public void onCartUpdate(int action, String sku, ShopInfo2 item) {
			if (NetworkUtils.connectionCheckEnabled) {
				NetworkUtils.airplaneToastShown = true;
			}
			updatedItemsHashMap.put(sku, "" + item.getQuantity());
			// The stored count goes up by one only when an add takes an item to quantity 1, and
			// goes down by one when any change takes it to 0.
			if (item.getQuantity() == 1 && action == 0) {
				float cartCount = PrefsHelper.getFloat(mContext, "cartcount", 0);
				PrefsHelper.saveFloat(mContext, "cartcount", (cartCount + 1));
			} else if (item.getQuantity() == 0) {
				float cartCount = PrefsHelper.getFloat(mContext, "cartcount", 0);
				PrefsHelper.saveFloat(mContext, "cartcount", (cartCount - 1));
			}
			
			updateFreeItemCartCount(action, item);
			((MainActivity) mContext).invalidateOptionsMenu();
		}
	};
	/**
	 * Action 0 adds the item's effective price to the stored cart price, and action 1 subtracts
	 * it. The stored count then grows by whatever CartHelper.getTotalDiscount returns for the new
	 * price and cart items.
	 */
	private void updateFreeItemCartCount(int action, ShopInfo2 item) {
		float discountValue = 0;
		float cartCount = PrefsHelper.getFloat(mContext, "cartcount", 0);
		float cartPrice = PrefsHelper.getFloat(mContext, "cartPrice", 0);
		switch (action) {
			case 0:
				// Example: a stored price of 100 and an item priced 45 give 145; with a count of 3
				// and a returned value of 1, the count saved is 4.
				cartPrice += getPrice(item);
				break;
			case 1:
				cartPrice -= getPrice(item);
				break;
			default:
				break;
		}
		
		
		discountValue = CartHelper.getTotalDiscount(mContext, cartPrice, getApp().getCartManager().getItems());
		
		cartCount += discountValue;
		PrefsHelper.saveFloat(mContext, "cartcount", cartCount);
		PrefsHelper.saveFloat(mContext, "cartPrice", cartPrice);
	}
	
	/**
	 * Uses getDiscountPrice() when it is non-zero and otherwise getPrice(). Example: 0 and 45 gives
	 * 45.
	 */
	private float getPrice(ShopInfo2 item) {
		float price = 0.0f;
		if (item.getDiscountPrice() != 0.0f) {
			price = item.getDiscountPrice();
		} else {
			price = item.getPrice();
		}
		return price;
	}
	
	/**
	 * Starts true so that nothing is paged until the first results grow the list; the scroll
	 * listener clears it and onLoadMore sets it again.
	 */
	private boolean loading = true;
	
	private final LoadMoreScrollListener onScrollListener = new LoadMoreScrollListener() {
		@Override
		public void onLoadMore(int page) {
			
			if (!loading) {
				mProgressBar.setVisibility(View.VISIBLE);
				// currentPage is raised before this call, so scrolling never passes 1 here; the
				// first page is loaded only by launchSearchResultsFragment.
				pageNo = page;
				if (pageNo != 1) {
					getAPIData(searchKey);
					loading = true;
				}
			}
			
		}
	};
	/**
	 * Keeps a page counter and the item total last seen, and calls onLoadMore when a user scroll
	 * gets within visibleThreshold items of the end while the outer loading flag is clear.
	 */
	public abstract class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
		public boolean showListEndView = false;
		private int previousTotal = 0;
		private int visibleThreshold = 2;
		private int currentPage = 1;
		int firstVisibleItem, visibleItemCount, totalItemCount;
		boolean hasScrolled = false;
		
		public LoadMoreScrollListener() {
		}
		
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			// True only while the list is dragged or settling, so the onScrolled calls that
			// RecyclerView makes after layout passes do not page.
			hasScrolled = newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING;
		}
		
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			
			visibleItemCount = mLayoutManager.getChildCount();
			totalItemCount = mLayoutManager.getItemCount();
			firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
			if (loading) {
				// A larger item count than last time means the requested page has arrived, which
				// clears loading.
				if (totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;
				}
			}
			// Request the next page once the user scrolls within the threshold of the list end
			if (hasScrolled) {
				// Example: 20 items, 5 visible, first visible at 13: 20 - 5 = 15 <= 13 + 2, so the
				// next page is requested.
				if (!loading && totalItemCount - visibleItemCount <= firstVisibleItem + visibleThreshold) {
					currentPage++;
					onLoadMore(currentPage);
				}
			}
		}
		
		/**
		 * Does not touch the outer loading flag or hasScrolled; it only resets the counters for a
		 * new query.
		 */
		public void clearValues() {
			visibleItemCount = 0;
			totalItemCount = 0;
			firstVisibleItem = 0;
			previousTotal = 0;
			visibleThreshold = 2;
			currentPage = 1;
			showListEndView = false;
		}
		
		
		public abstract void onLoadMore(int current_page);
	}
	/**
	 * A single list adapter that shows either the recent history with close buttons or the keyword
	 * suggestions without them; updateData swaps both the rows and that mode.
	 */
	public class SearchSuggestionAdapter extends BaseAdapter {
		
		private ArrayList<String> data = null;
		private boolean isRecentHistory = false;
		private LayoutInflater inflater = null;
		
		public SearchSuggestionAdapter(Context context, ArrayList<String> data) {
			this.data = data;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return data.size();
		}
		
		@Override
		public Object getItem(int position) {
			return data.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * The list reference is replaced, not copied, so later edits to it, as in the close
		 * handler, change what is displayed.
		 */
		public void updateData(ArrayList<String> data, boolean historyFlag) {
			this.data = data;
			this.notifyDataSetChanged();
			this.isRecentHistory = historyFlag;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			View view = null;
			ViewHolder holder = null;
			
			// Rows are reused through the holder stored in the view tag, so only new rows are
			// inflated and searched.
			if (convertView == null) {
				
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.view_search_suggestion_text, parent, false);
				
				holder.mSuggetionText = (TextView) view.findViewById(R.id.text);
				holder.mSuggestionClose = (TextView) view.findViewById(R.id.search_close);
				view.setTag(holder);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
				view = convertView;
			}
			
			// The close button carries its row's text as its tag, so the shared click handler
			// knows which entry to remove.
			holder.mSuggestionClose.setTag(data.get(position));
			holder.mSuggetionText.setText(data.get(position));
			holder.mSuggestionClose.setOnClickListener(buttonClickListener);
			
			if (isRecentHistory) {
				holder.mSuggestionClose.setVisibility(View.VISIBLE);
				
			} else {
				
				holder.mSuggestionClose.setVisibility(View.GONE);
			}
			
			return view;
		}
		
		private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.search_close) {
					String search_text = v.getTag().toString();
					// The entry is removed both from the fragment's scratch list and from the
					// adapter's list, which in history mode is a copy of the service's history.
					recentSearches.remove(search_text);
					data.remove(search_text);
					updateData(data, true);
					notifyDataSetChanged();
					// When the scratch list is empty after the removal, focus and the keyboard are
					// brought back to the search field.
					if(recentSearches.size()==0){
						mSearchText.requestFocus();
						InputMethodManager im = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
						if(im != null)
							im.showSoftInput(mSearchText, InputMethodManager.SHOW_IMPLICIT);
					}
					
					// The adapter's remaining rows become the new history in the service and in
					// the string set, and both preference keys are rewritten from them.
					productServices.setRecentSearches(data);
					mSearchSet=new HashSet<String>(data);
					showRecentSearchText();
					PrefsHelper.saveString(mContext, "recent_search", TextUtils.join(",", productServices.getRecentSearches()));
					PrefsHelper.saveStringSet(mContext, "recent_searches", mSearchSet);
					
					
				}
			}
			
		};
		
		/**
		 * Holds the row text and close views, so getView finds them without searching the row
		 * again.
		 */
		private 	class ViewHolder {
			TextView mSuggetionText = null;
			TextView mSuggestionClose = null;
		}
		
	}
}
