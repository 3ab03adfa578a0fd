/*
 * Shows a dialog without a title that lists the units of one search result in a RecyclerView. A
 * tap stores the tapped position as the result's selected unit index and then notifies
 * SelectUnitCallBack. The setters have to run before the view is created, because onCreateView
 * reads the fields once through initViews. When the result object has units, they replace any list
 * given directly.
 */
package com.evvenor.nukkadshops.modules.adapter;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ns.arief.R;
import com.evvenor.nukkadshops.services.model.ShopInfo2;
import com.evvenor.nukkadshops.services.model.ShopSearchResult;

import java.util.ArrayList;

public class SelectUnitsDialogFragment  extends DialogFragment {

    private Context context;
    private View mRootView;
    private SelectUnitCallBack callBack;
    private RecyclerView recyclerView;
    private UnitListRecyclerViewAdapter unitListRecyclerViewAdapter;
    /**
     * Starts empty, and neither the setter nor prepareUnitsDisplayList assigns null, so the
     * adapter never receives a null list from here.
     */
    private ArrayList<ShopInfo2> inventorySubCategoryItemUnitArrayList = new ArrayList<>();
    private ShopSearchResult inventorySubCategoryItemsObject;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.dialog_item_units_or_weights_selection_popup, container, false);

        // Window features must be requested before content is added, which is why this runs in
        // onCreateView before the view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Taps outside do not close the dialog, so it closes only through code or the back key.
        getDialog().setCanceledOnTouchOutside(false);

        initViews();
        return mRootView;
    }

    private void initViews() {
        prepareUnitsDisplayList();
        recyclerView = (RecyclerView) mRootView.findViewById(R.id.unitRv);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        unitListRecyclerViewAdapter = new UnitListRecyclerViewAdapter();
        unitListRecyclerViewAdapter.setUnitClickCallBack(clickCallBack);
        unitListRecyclerViewAdapter.setInventorySubCategoryItemUnitArrayList(inventorySubCategoryItemUnitArrayList);
        recyclerView.setAdapter(unitListRecyclerViewAdapter);
    }

    /**
     * The result's units take priority; if it or its units are null, the list set through the
     * setter, or the empty default, is used.
     */
    private void prepareUnitsDisplayList(){
        if (inventorySubCategoryItemsObject != null && inventorySubCategoryItemsObject.getUnits() != null)
            inventorySubCategoryItemUnitArrayList = inventorySubCategoryItemsObject.getUnits();

    }


    public void setCallBack(SelectUnitCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * A null argument is ignored, keeping the previous list.
     */
    public  void setInventorySubCategoryItemUnitArrayList(ArrayList<ShopInfo2> inventorySubCategoryItemUnitArrayList){
       if(inventorySubCategoryItemUnitArrayList !=null){
           this.inventorySubCategoryItemUnitArrayList = inventorySubCategoryItemUnitArrayList;
       }
    }
    public void setInventorySubCategoryItemsObject(ShopSearchResult inventorySubCategoryItemsObject) {
        if(inventorySubCategoryItemsObject !=null){
            this.inventorySubCategoryItemsObject = inventorySubCategoryItemsObject;
        }
    }
    /**
     * The adapter gets this through setUnitClickCallBack in initViews, so clicks reach it only
     * after the view exists.
     */
    private UnitListRecyclerViewAdapter.UnitClickCallBack clickCallBack = new UnitListRecyclerViewAdapter.UnitClickCallBack() {
        @Override
        public void onUnitClick(int position) {
                // With a result object, the clicked position is stored via setSelectedUnitIndex before
                // callBack runs.
                if (inventorySubCategoryItemsObject != null)
                    inventorySubCategoryItemsObject.setSelectedUnitIndex(position);
            if (callBack != null)
                callBack.onUnitClicked();
        }
    };

    public interface SelectUnitCallBack {

        void onUnitClicked();
    }
}
