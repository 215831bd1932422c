/*
 * Builds the body of a widget-button portal form, choosing its layout from the mock type of the
 * form's first item. bindData records the screen width and the data, removes earlier tab views,
 * then calls createContent. For tab mock types, createContent adds a TabGroup to this view and
 * gives its tabs to the StyleView. For the other types it builds one of three LinearLayout grids,
 * whose cells come from calling createContent again with a single item, which goes to
 * createItemView. Fields such as mockType, tabGroup, tabViews and curTabIndex are shared between
 * building and findViewAt, and the tab and callback listeners receive this view as a constructor
 * argument.
 */
package com.tormelin.zone.style.view.form;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tormelin.bookread.text.SidebarActivity;
import com.tormelin.common.ImageCache;
import com.tormelin.common.ImageSize;
import com.tormelin.common.StatusBarUtil;
import com.tormelin.common.view.TabClickListener;
import com.tormelin.common.view.TabGroup;
import com.tormelin.common.view.TabItem;
import com.tormelin.common.view.TabSwitchListener;
import com.tormelin.netprotocol.NdDataConst.FormStyle;
import com.tormelin.netprotocol.NdDataConst.MockType;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.PortalItem_BaseStyle;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style7;
import com.tormelin.util.DensityUtil;
import com.tormelin.zone.ndaction.ActionLauncher;
import com.tormelin.zone.ndaction.NdActionBase.NdActionUrl;
import com.tormelin.zone.style.view.FormView;
import com.tormelin.zone.style.view.OnStyleViewMoreListener;
import com.tormelin.zone.style.view.StyleView;

import java.util.ArrayList;
import java.util.List;

public class StyleWidgetMockFormView extends FormView {
	
	/**
	 * The view returned by createContent during bindData; findViewAt searches it for every non-tab
	 * mock type.
	 */
	private View contentView;
	
	/**
	 * Set from the first item of the last bound PortalForm; it selects both the layout that
	 * createContent builds and the hit-test branch in findViewAt.
	 */
	private int mockType;
	
	/**
	 * Created only for tab mock types; tabOffset is its height minus 3dp, and findViewAt subtracts
	 * it from y when mapping a touch into the current tab's container.
	 */
	TabGroup tabGroup;
	int tabOffset;
	
	/**
	 * Index into tabViews that findViewAt uses; createTabForm also copies it into each new tab
	 * form.
	 */
	int curTabIndex;
	
	/**
	 * One flag per tab; bindData overwrites every entry with the current loading value.
	 */
	List<Boolean> tabSelected;
	
	/**
	 * Per-tab container views; bindData removes them from this layout and clears the list when it
	 * is not loading.
	 */
	List<View> tabViews;
	
	/**
	 * Holds the most recent tab form built by createTabForm whose style is DETAIL_HASTEN.
	 */
	StyleDetailHastenFormView hastenForm;
	
	/**
	 * The last PortalForm passed to createContent; nested single-item calls do not replace it.
	 */
	ProtocolData.PortalForm portalForm;
	
	private Object formData;
	
	/**
	 * Read in bindData before createContent because buildZeroScreenGrid divides this width among
	 * the columns.
	 */
	private int screenWidth;
	
	/**
	 * Prefix on an item href; in buildGridLayout, matching cells get a RechargeClickListener
	 * instead of applyFlags.
	 */
	private final String rechargeAction = "ndaction:rechargepandacoin";
	
	public StyleWidgetMockFormView(Context context) {
		super(context);
	}

	public StyleWidgetMockFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public final Enum<?> getFormStyle() {
		return FormStyle.OPT_WIDGET_BUTTON;
	}

	/**
	 * Besides storing the listener, hands it to every nested FormView, so cell and tab forms
	 * report "more" to the same listener.
	 */
	@Override
	public void setOnStyleViewMoreListener(OnStyleViewMoreListener listener) {
		super.setOnStyleViewMoreListener(listener);
		setMoreListenerRecursive(this,listener);
	}
	
	/**
	 * Recursion stops at a FormView child because that child's own setOnStyleViewMoreListener
	 * handles its descendants; plain ViewGroups are walked further.
	 */
	private void setMoreListenerRecursive(ViewGroup parent,OnStyleViewMoreListener listener){
		if(parent!=null){
			int count = parent.getChildCount();
			for(int i=0; i<count; i++){
				View child = parent.getChildAt(i);
				if(child!=null){
					if(child instanceof FormView){
						((FormView)child).setOnStyleViewMoreListener(listener);
					}else if(child instanceof ViewGroup){
						setMoreListenerRecursive((ViewGroup)child,listener);
					}
				}
			}
		}
	}
	
	/**
	 * The steps run in this order: super binding, screen width, remove old tab views, reset tab
	 * flags, then build and add the new content, so each step sees the state left by the one
	 * before.
	 */
	@Override
	public final <E> void bindData(E data,Bundle args) {
		super.bindData(data,args);
		
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		// This must come before createContent, because the zero-screen grid sizes its cells from
		// screenWidth.
		screenWidth = display.getWidth();
		
		formData = data;

		// While loading is true, existing tab views are kept in place and only the content below
		// is rebuilt.
		if(!loading && tabViews!=null && !tabViews.isEmpty()){
			int count = tabViews.size();
			for(int i=0; i<count; i++){
				View tabView = tabViews.get(i);
				if(tabView!=null){
					removeViewInLayout(tabView);
				}
			}
			tabViews.clear();
		}
		if(tabSelected!=null && tabSelected.size()>0){
			for(int i=0; i<tabSelected.size(); i++){
				tabSelected.remove(i);
				tabSelected.add(i, loading);
			}
		}
		// For tab mock types createContent adds tabGroup itself and returns null, so nothing is
		// added here.
		this.contentView = createContent(data,args);
		if (contentView != null){
			addChild(contentView,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		}
	}
	
	@Override
	public final <E> void refreshData(E data,Bundle args) {
		// Does not rebuild the layout; it only passes the new data to each nested FormView.
		refreshChildren(this,data,args);
	}

	private <E> void refreshChildren(ViewGroup parent,E data,Bundle args){
		if(parent!=null){
			int count = parent.getChildCount();
			for(int i=0; i<count; i++){
				View child = parent.getChildAt(i);
				if(child!=null){
					if(child instanceof FormView){
						((FormView)child).refreshData(data,args);
					}else if(child instanceof ViewGroup){
						refreshChildren((ViewGroup)child,data,args);
					}
				}
			}
		}
	}
	
	/**
	 * Handles two inputs: a PortalForm becomes a whole grid or tab setup, and a single
	 * PortalItem_BaseStyle becomes one cell through createItemView. It returns null for null data,
	 * other types, another form style, an empty item list, or the tab types.
	 */
	private <E> View createContent(E data,Bundle args){
		View contentView = null;
		if (data != null) {
			if (data instanceof ProtocolData.PortalForm) {
				portalForm = (ProtocolData.PortalForm) data;
				ProtocolData.PortalForm form = portalForm;
				if(form != null && form.style == FormStyle.OPT_WIDGET_BUTTON.value){
					ArrayList<PortalItem_BaseStyle> list = form.dataItemList;
					if(form != null && form.dataItemList != null && !form.dataItemList.isEmpty()){
						// recordCount can be larger than the list; the builders check each index
						// against the list size and fill the extra cells with blanks.
						int count = (int) form.recordCount;
						if(count <= 0){
							count = form.dataItemList.size();
						}
						
						// Defaults to two columns unless rowCol is nonzero.
						int numColumns = 2;
						if(form.rowCol != 0){
							numColumns = form.rowCol;
						}
						// Ceiling division: a count of 5 in 2 columns gives 5 / 2 + 1 = 3 rows,
						// and a count of 4 gives exactly 2.
						int numRows = count % numColumns == 0 ? count / numColumns : count / numColumns + 1;
						// Only the first item decides the mock type for the whole form.
						PortalItem_BaseStyle item = form.dataItemList.get(0);
						if(item != null && item instanceof ProtocolData.PortalItem_Style7){
							mockType =  ((ProtocolData.PortalItem_Style7)item).mockType; 
							if(mockType == MockType.TAB_ASSORT.value || mockType == MockType.DETAIL_COMMENT_REWARD.value){
								// The StyleView owns setTabs, so without one nothing is built and
								// null is returned.
								StyleView view = getStyleView();
								if(view == null){
									return contentView;
								}
								ArrayList<PortalItem_BaseStyle> dataItemList = form.dataItemList;
								if(dataItemList != null && !dataItemList.isEmpty()){
									int padding = (int) getResources().getDimension(2131296512);
									// padding is the tab bar height from a dimension resource, and
									// the same value is used as the TabGroup's layout height
									// below.
									tabOffset = padding - DensityUtil.dipToPx(3.0f); 
									tabGroup = new TabGroup(getContext());
									// The TabGroup becomes a direct child of this view, not part
									// of contentView.
									addView(tabGroup, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, padding));
									
									int size = dataItemList.size();
									ArrayList<TabItem> tabs = new ArrayList<TabItem>();
									
									// Only Style7 items with a tab mock type and a non-empty
									// caption become tabs, so a tab's position can differ from its
									// item's index in the list.
									for(int i=0; i<count; i++){
										if(i >= size){
											continue;
										}
										PortalItem_BaseStyle obj = dataItemList.get(i);
										if(obj == null || !(obj instanceof PortalItem_Style7)){
											continue;
										}
										
										PortalItem_Style7 data7 = (PortalItem_Style7)obj;
										
										int mockType = data7.mockType;
										if(mockType == MockType.TAB_ASSORT.value || mockType == MockType.DETAIL_COMMENT_REWARD.value){
											if(!TextUtils.isEmpty(data7.caption)){
												tabs.add(new TabItem(data7.caption));
											}
										}
									}
									
									if(!tabs.isEmpty()){
										int initTabIndex = 0;
										// The first selected tab comes from the
										// "item_sub_tab_index" argument and defaults to 0.
										if(arguments != null){
											initTabIndex = arguments.getInt("item_sub_tab_index", 0);
										}
										view.setTabs(tabGroup, tabs.toArray(new TabItem[tabs.size()]), initTabIndex, tabSwitchListener, tabClickListener);
									}
								}
							}else if(mockType == MockType.DETAIL_RPRCO.value){
								return buildMockGrid(list,count,numRows,numColumns);
							}else if(mockType == MockType.ZERO_SCREEN_RECTANGLE.value || mockType == MockType.ZERO_SCREEN_SQUARE.value){
								return buildZeroScreenGrid(list,count,numRows,numColumns,mockType);
							}else{
								return buildGridLayout(list,count,numRows,numColumns);
							}
						}
					}
				}
			} else if (data instanceof PortalItem_BaseStyle) {
				// This is the path the grid builders use when they call createContent with one
				// item; position is always 0 here.
				return createItemView((PortalItem_BaseStyle)data,args,0);
			}
		}
		return contentView;
	}
	
	/**
	 * Both listeners are built when the field is initialised and are handed to the StyleView in
	 * setTabs.
	 */
	private TabSwitchListener tabSwitchListener = new PanelTabListener(this) ;
	private TabClickListener tabClickListener = new PanelClickListener(this);
	
	/**
	 * Builds rows of fixed-size cells separated by spacers. For 2 columns a row is [weight
	 * 5][cell][22dp][cell][weight 5]; for 3 columns it is [weight 5][cell][weight 4][cell][weight
	 * 4][cell][weight 5].
	 */
	private View buildMockGrid(ArrayList<PortalItem_BaseStyle> dataItemList, int count, int numRows, int numColumns) {
		if(dataItemList != null && !dataItemList.isEmpty()){
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// 15dp is converted to pixels and rounded: at density 2.0 this gives 30 + 0.5 = 30.5,
			// truncated to 30.
			int padding = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, dm) + 0.5);
			LinearLayout outLayout = new LinearLayout(getContext());
			outLayout.setOrientation(LinearLayout.VERTICAL);
			outLayout.setPadding(0, padding, 0, padding);
			int size = dataItemList.size();
			PortalItem_BaseStyle obj = null;
			
			LinearLayout.LayoutParams outLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams spaceLine = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Gap height between rows; it is added only between rows, never after the last one.
			spaceLine.height = padding;
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams spaceHorizonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			spaceHorizonParams.weight = 4;
			LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			spaceParams.weight = 5;
			LinearLayout.LayoutParams spaceParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			int h = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22.0f, dm) + 0.5);
			spaceParams1.width = h;
			
			for(int i=0; i<numRows; i++){
				LinearLayout innerLayout = new LinearLayout(getContext());
				innerLayout.setOrientation(LinearLayout.HORIZONTAL);
				innerLayout.setGravity(Gravity.CENTER_VERTICAL);
				for(int j=0; j<numColumns; j++){
					View view = null;
					LinearLayout space = new LinearLayout(getContext());
					innerLayout.addView(space,j == 0 ? spaceParams : (numColumns == 2 ? spaceParams1 : spaceHorizonParams));
					// Row-major index: with 2 columns, row 1 and column 1 give index 3.
					int index = i * numColumns + j;
					if(index < size){
						obj = dataItemList.get(index);
						if(obj != null && obj instanceof PortalItem_Style7){
							PortalItem_Style7 data = (PortalItem_Style7) obj;
							int mockType = data.mockType;
							if (mockType == MockType.DETAIL_RPRCO.value){
								// Here data_index is the row number i, not the column.
								view = createContent(data,createItemBundle(i,count));
								if(view != null){
									applyFlags(view, FormStyle.OPT_WIDGET_BUTTON, data);
								}
							}
						}
					}
					
					if(view == null){
						// An empty DETAIL_RPRCO item yields an INVISIBLE view that still takes up
						// layout space, so a short last row lines up with full rows.
						PortalItem_Style7 portalItem = ProtocolData.getInstance().new PortalItem_Style7();
						portalItem.mockType = MockType.DETAIL_RPRCO.value;
						view = createContent(portalItem,createItemBundle(i,count));
						view.setVisibility(View.INVISIBLE);
					}
					
					innerLayout.addView(view,layoutParams);
					// The trailing weight-5 spacer balances the leading one, which centres the
					// row.
					if(j == numColumns - 1){
						LinearLayout space1 = new LinearLayout(getContext());
						innerLayout.addView(space1,spaceParams);
					}
				}
				
				outLayout.addView(innerLayout,outLayoutParams);
				if(i != numRows - 1){
					LinearLayout line = new LinearLayout(getContext());
					outLayout.addView(line, spaceLine);
				}
			}
			
			return outLayout;
		}
		return null;
	}

	/**
	 * Builds an equal-width grid with divider lines between rows and columns; tab mock types are
	 * left as empty cells.
	 */
	private View buildGridLayout(ArrayList<PortalItem_BaseStyle> dataItemList,int count,int numRows,int numColumns){
		if(dataItemList != null && !dataItemList.isEmpty()){
			LinearLayout outLayout = new LinearLayout(getContext());
			outLayout.setOrientation(LinearLayout.VERTICAL);
			int size = dataItemList.size();
			// The form's position comes from this view's arguments; -1 means it was not supplied.
			int position = getIntArg("item_position",-1);
			PortalItem_BaseStyle obj = null;
			
			LinearLayout.LayoutParams outLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Every cell shares these params with weight 1, so the columns split the row width
			// equally.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1);
			LinearLayout.LayoutParams spaceVerticalParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			
			for(int i=0; i<numRows; i++){
				LinearLayout innerLayout = new LinearLayout(getContext());
				innerLayout.setOrientation(LinearLayout.HORIZONTAL);
				// For the form at position 0, a line is added above the first row and the
				// StyleView's top padding wrap is pulled up by a dimension value.
				if(i == 0 && position == 0){
					LinearLayout line = new LinearLayout(getContext());
					line.setBackgroundResource(2130838104);
					outLayout.addView(line, outLayoutParams);
					StyleView styleView = getStyleView();
					if(styleView != null){
						int px = (int) getResources().getDimension(2131296536);
						styleView.setTopPaddingViewWarp(-px);
					}
				}
				for(int j=0; j<numColumns; j++){
					View view = null;
					boolean hasItem = false;
					int index = i * numColumns + j;
					if(index < size){
						obj = dataItemList.get(index);
						if(obj != null && obj instanceof PortalItem_Style7){
							PortalItem_Style7 data = (PortalItem_Style7) obj;
							int mockType = data.mockType;
							boolean isTab = (mockType == MockType.TAB_ASSORT.value) || (mockType == MockType.DETAIL_COMMENT_REWARD.value) || (mockType == MockType.DETAIL_RPRCO.value);
							if(!isTab){
								// Unlike buildMockGrid, data_index here is the column j, and
								// data_rowCol tells the cell how many columns there are.
								Bundle bundle = createItemBundle(j,count);
								bundle.putInt("data_rowCol",numColumns);
								view = createContent(data, bundle);
								if(view != null){
									hasItem = true;
									// Recharge items get their own click handler,
									// DETAIL_FLOWER_EGG items get neither the handler nor the
									// flags, and all others get applyFlags.
									if(data.href.startsWith(rechargeAction)){
										view.setOnClickListener(new RechargeClickListener(this));
									}else{
										if(mockType != MockType.DETAIL_FLOWER_EGG.value){
											applyFlags(view, FormStyle.OPT_WIDGET_BUTTON, data);
										}
									}
								}
							}
						}
					}
					
					if(view == null){
						// An empty layout takes the place of a missing cell so the weighted
						// columns stay aligned.
						view = new LinearLayout(getContext());
					}
					
					innerLayout.addView(view,layoutParams);
					// A divider goes after each column except the last, and it is invisible when
					// the cell on its left has no item.
					if(j != numColumns - 1){
						LinearLayout verticalSpace = new LinearLayout(getContext());
						verticalSpace.setBackgroundResource(2130838107);
						verticalSpace.setVisibility(hasItem ? View.VISIBLE : View.INVISIBLE);
						innerLayout.addView(verticalSpace, spaceVerticalParams);
					}
				}
				
				outLayout.addView(innerLayout,outLayoutParams);
				if(i != numRows - 1){
					LinearLayout line = new LinearLayout(getContext());
					line.setBackgroundResource(2130838104);
					outLayout.addView(line, outLayoutParams);
				}
			}
			
			return outLayout;
		}
		return null;
	}
	
	/**
	 * Three outcomes: a loading placeholder for comment-reward or byte tab items, a mock FormView
	 * from styleViewBuilder for any other mock type, or null when there is no builder, the item is
	 * not Style7, or a tab item's href has another action.
	 */
	private View createItemView(PortalItem_BaseStyle item,Bundle bundle,int position){
		View view = null;
		if(styleViewBuilder == null || item == null || !(item instanceof PortalItem_Style7)){
			return view;
		}
		
		PortalItem_Style7 data = (PortalItem_Style7) item;
		int mockType = data.mockType;
		if(mockType == MockType.DETAIL_COMMENT_REWARD.value){
			NdActionUrl actionUrl = NdActionUrl.parse(data.href);
			if(actionUrl != null){
				String action = actionUrl.getAction();
				// Only the "readcomment" action gets a placeholder; the callback receives the
				// placeholder, its loading view, the position and the bundle, and is launched with
				// the item href.
				if("readcomment".equals(action)){
					LinearLayout placeHolder = new LinearLayout(getContext());
					view = placeHolder;
					placeHolder.setBackgroundResource(2131230849);
					placeHolder.setMinimumHeight(200);
					placeHolder.setOrientation(LinearLayout.VERTICAL);
					placeHolder.setGravity(Gravity.CENTER);
					
					LinearLayout loadingView = createLoadingView();
					placeHolder.addView(loadingView);
					ActionLauncher.launch(data.href, new ReadCommentCallback(this,position,placeHolder,loadingView,bundle));
				}
			}
		}else if(mockType == MockType.TAB_ASSORT.value){
			NdActionUrl actionUrl = NdActionUrl.parse(data.href);
			if(actionUrl != null){
				String action = actionUrl.getAction();
				// Same placeholder pattern as the comment branch, but for the "readbyte" action
				// with a ReadByteCallback.
				if("readbyte".equals(action)){
					LinearLayout placeHolder = new LinearLayout(getContext());
					view = placeHolder;
					placeHolder.setBackgroundResource(2131230849);
					placeHolder.setMinimumHeight(200);
					placeHolder.setOrientation(LinearLayout.VERTICAL);
					placeHolder.setGravity(Gravity.CENTER);
					
					LinearLayout loadingView = createLoadingView();
					placeHolder.addView(loadingView);
					ActionLauncher.launch(data.href, new ReadByteCallback(this,position,placeHolder,loadingView,bundle));
				}
			}
		}else{
			if(styleViewBuilder != null){
				// The mock view is given the click listener, drawable pullover and StyleView
				// before setData, so it has them when the data is bound.
				FormView formView = styleViewBuilder.createMockView(getContext(), data, MockType.toMockType(mockType));
				view = formView;
				if(view != null){
					formView.setOnStyleClickListener(styleClickListener);
					formView.setDrawablePullover(drawablePullover);
					formView.setStyleView(getStyleView());
					formView.setData(item, bundle);
				}
				applyViewFlag(view, 128);
			}
		}
		
		return view;
	}
	
	/**
	 * Builds one tab's FormView from a PortalForm and passes on this view's paging flags, model
	 * code, StyleView, builder and all listeners. setData runs after every setter, and a
	 * DETAIL_HASTEN result is kept in hastenForm.
	 */
	FormView createTabForm(int tabIndex,ProtocolData.PortalForm buttonForm,Bundle args){
		FormView formView = null;
		if (buttonForm != null) {
			
			formView = styleViewBuilder.createFormView(getContext(), buttonForm, FormStyle.toFormStyle(buttonForm.style));
			if (formView != null) {
				formView.setHasNext(hasNext);
				formView.setModelCode(modelCode);
				formView.setOnlyOne(onlyOne);
				formView.setStyleView(getStyleView());
				formView.setStyleViewBuilder(styleViewBuilder);
				formView.setDataPullover(dataPullover);
				formView.setDrawablePullover(drawablePullover);
				formView.setStyleDrawableObserver(styleDrawableObserver);
				formView.setOnStyleClickListener(styleClickListener);
				formView.setOnItemStateChangedListener(itemStateListener);
				formView.setOnStyleViewMoreListener(styleViewMoreListener);
				formView.setOnStyleLayoutMoreListener(styleLayoutMoreListener);
				formView.setVisibility(View.VISIBLE);
				formView.setTabIndex(tabIndex);
				formView.setCurTabIndex(curTabIndex);
				formView.setData(buttonForm,args);
			}
			
			if (formView != null) {
				if (formView.getFormStyle() == FormStyle.DETAIL_HASTEN) {
					hastenForm = (StyleDetailHastenFormView) formView;
				}
			}
		}
		return formView;
	}
	
	/**
	 * Each cell gets the total count, its index and this form's item_position, copied from this
	 * view's arguments.
	 */
	private Bundle createItemBundle(int index,int total){
		Bundle bundle = new Bundle();
		bundle.putInt("data_size",total);
		bundle.putInt("data_index",index);
		bundle.putInt("item_position",getIntArg("item_position",-1));
		return bundle;
	}
	
	/**
	 * Builds a horizontal row with a progress bar and a text label. Its vertical padding is 20dp
	 * on both sides, except inside a SidebarActivity with a StyleView, where it is set to centre
	 * the indicator on the screen.
	 */
	private LinearLayout createLoadingView(){
		Activity child = getActivity();
		boolean inSidebarActivity = (child != null && child instanceof SidebarActivity);
		
		LinearLayout loadingView = new LinearLayout(getContext());
		loadingView.setOrientation(LinearLayout.HORIZONTAL);
		loadingView.setBackgroundResource(2131230798);
		
		LinearLayout.LayoutParams loadingParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		loadingParams.gravity = Gravity.CENTER;
		
		int topBottom = DensityUtil.dipToPx(20.0f);
		StyleView styleView = getStyleView();
		if(inSidebarActivity && styleView != null){
			DisplayMetrics display = getResources().getDisplayMetrics();
			int top = 0;
			if(styleView.hasTopPadding()){
				top = styleView.getTopPadding();
			}
			// Size of the same drawable that is set below as the progress bar background.
			ImageSize imgsize = ImageCache.getImageSize(2130838569);
			int statusBar = StatusBarUtil.getStatusBarHeight(getActivity());
			// Example: screen height 1920, status bar 60, top padding 0, image height 100 gives
			// (1920 - 60 - 0 - 100) / 2 = 880.
			topBottom = (display.heightPixels - statusBar - top - imgsize.height) / 2;
		}
		int tabHeight =  (int) getResources().getDimension(2131296512);
		// In a sidebar, half the tab height moves from the top padding to the bottom: with 880 and
		// a tab height of 120, the padding is 820 on top and 940 on the bottom.
		loadingView.setPadding(0, inSidebarActivity ? topBottom - tabHeight / 2 : topBottom, 0, inSidebarActivity ? topBottom + tabHeight / 2 : topBottom);

		ProgressBar progressBar = new ProgressBar(getContext());
		progressBar.setBackgroundResource(2130838569);
		progressBar.setIndeterminateDrawable(getResources().getDrawable(2130838570));
		LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		progressParams.width = (int) getResources().getDimension(2131296500);
		progressParams.height = (int) getResources().getDimension(2131296500);
		progressParams.gravity = Gravity.CENTER;
		loadingView.addView(progressBar,progressParams);

		TextView textView = new TextView(getContext());
		textView.setText(2131363046);
		textView.setTextColor(getResources().getColorStateList(2131230902));
		textView.setTextSize(16.0f);
		applyViewFlag(textView,2);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams.gravity = Gravity.CENTER_VERTICAL;
		loadingView.addView(textView,textParams);
		
		loadingView.setLayoutParams(loadingParams);
		
		return loadingView;
	}
	
	/**
	 * Passes the current tab index to each nested FormView; like the other walkers, it does not go
	 * inside a FormView.
	 */
	private <E> void setTabIndexRecursive(ViewGroup parent,int tabIndex){
		if(parent!=null){
			int count = parent.getChildCount();
			for(int i=0; i<count; i++){
				View child = parent.getChildAt(i);
				if(child!=null){
					if(child instanceof FormView){
						((FormView)child).setCurTabIndex(tabIndex);
					}else if(child instanceof ViewGroup){
						setTabIndexRecursive((ViewGroup)child,tabIndex);
					}
				}
			}
		}
	}
	
	/**
	 * Requests the next page only when hasNext is set and a listener exists, then disables the
	 * listener right after the request.
	 */
	void loadMore(){
		if (hasNext && styleViewMoreListener!=null) {
			styleViewMoreListener.onMore(null);
			styleViewMoreListener.setEnabled(false);
		}
	}

	/**
	 * x and y are relative to this view. For tab types, a hit on tabGroup wins; otherwise the
	 * point is mapped into the current tab container and its children are scanned from last to
	 * first. For grid types, the point is mapped into the contentView row that contains it. All
	 * other types search the whole contentView.
	 */
	@Override
	public final View findViewAt(int x, int y) {
		View dispatchView = null;
		if(mockType == MockType.TAB_ASSORT.value || mockType == MockType.DETAIL_COMMENT_REWARD.value){
			boolean contains = tabGroup != null && tabGroup.getVisibility() != View.GONE;
			if(contains){
				contains = contains(tabGroup,x,y);
				if(contains){
					dispatchView = tabGroup;
				}else{
					// The container search runs only when curTabIndex points inside tabViews.
					if(tabViews != null && tabViews.size() > curTabIndex){
						View viewContainer = tabViews.get(curTabIndex);
						dispatchView = viewContainer;
						if(viewContainer != null && viewContainer instanceof ViewGroup){
							int dx = x - viewContainer.getLeft();
							// tabOffset is added to the container's top before subtracting, to
							// match the tab bar height above the container.
							int dy = y - (viewContainer.getTop() + tabOffset);
							ViewGroup vg = (ViewGroup) viewContainer;
							int count = vg.getChildCount();
							// the result is the last child looked at when nothing is hit
							dispatchView = null;
							for(int i = count - 1; i >= 0; i--){
								View child = vg.getChildAt(i);
								
								int childX = dx - child.getLeft();
								int childY = dy - child.getTop();
								if(child != null){
									// A nested FormView does its own hit test with child-relative
									// coordinates; any other child counts as hit when contains
									// reports the point inside it.
									if(child instanceof FormView){
										FormView formView = (FormView) child;
										dispatchView = formView.findViewAt(childX, childY);
										if(dispatchView != null){
											break;
										}
									}else{
										dispatchView = child;
										contains = contains(child,childX,childY);
										if(contains){
											break;
										}
									}
								}
							}
						}
					}
				}
			}
		}else if(mockType == MockType.TAB_HOME.value || mockType == MockType.DETAIL_RPRCO.value 
				|| mockType == MockType.DETAIL_FLOWER_EGG.value || mockType == MockType.TAB_COOPERATE.value
				|| mockType == MockType.ZERO_SCREEN_RECTANGLE.value || mockType == MockType.ZERO_SCREEN_SQUARE.value){
			// The children of contentView are the grid rows, so the point is moved into the row
			// that contains it, and findChildAt resolves the cell.
			if(contentView != null && contentView instanceof ViewGroup){
				ViewGroup vg = (ViewGroup) contentView;
				int count = vg.getChildCount();
				for(int i=0; i<count; i++){
					View child = vg.getChildAt(i);
					if(child != null && contains(child,x,y)){
						x -= child.getLeft();
						y -= child.getTop();
						dispatchView = findChildAt(child, x, y);
					}
				}
			}
		}else{
			dispatchView = findChildAt(contentView, x, y);
		}
		return dispatchView;
	}
	
	/**
	 * Rectangle type: 6dp side padding, 8dp gaps, and the cell width is the remaining screen width
	 * divided by the columns, with height from a drawable's aspect ratio. Square type: cell width
	 * comes from a dimension, and the leftover width is shared out as gaps.
	 */
	private View buildZeroScreenGrid(ArrayList<PortalItem_BaseStyle> list, int count, int numRows, int numColumns,int mockType) {
		
		if(list != null && !list.isEmpty()){

			int itemWidth = 0;
			int itemSpace = 0;
			int outPadding = 0;
			int padding = 0;
			if(mockType == MockType.ZERO_SCREEN_RECTANGLE.value){
				outPadding = DensityUtil.dipToPx(6.0f);
				padding = DensityUtil.dipToPx(10.0f);
				itemSpace = DensityUtil.dipToPx(8.0f);
			}else{
				outPadding = DensityUtil.dipToPx(12.0f);
				padding = DensityUtil.dipToPx(10.0f);
				itemWidth = (int) getResources().getDimension(2131296535);
			}
			
			LinearLayout outLayout = new LinearLayout(getContext());
			outLayout.setOrientation(LinearLayout.VERTICAL);
			outLayout.setPadding(outPadding, padding, outPadding, padding);
			
			int size = list.size();
			PortalItem_BaseStyle obj = null;
			
			LinearLayout.LayoutParams outLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams spaceLine = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			spaceLine.height = padding;
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			
			//调整横向图书间距
			if(mockType == MockType.ZERO_SCREEN_RECTANGLE.value){
				// Example at density 3 with screenWidth 1080 and 3 columns: (1080 - 36 - 2 × 24) /
				// 3 = 332. An image of 200 × 300 then gives a height of 300 × 332 / 200 = 498.
				itemWidth = (screenWidth - outPadding * 2 - (numColumns - 1) * itemSpace) / numColumns;
				ImageSize imgsize = ImageCache.getImageSize(2130838714);
				layoutParams.width = itemWidth;
				layoutParams.height = imgsize.height * itemWidth / imgsize.width;
			}else{
				layoutParams.width = itemWidth;
			}
			
			LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			if(mockType == MockType.ZERO_SCREEN_RECTANGLE.value){
				spaceParams.width = itemSpace;
			}else{
				// Example with screenWidth 1080, side padding 36, cell width 240 and 4 columns:
				// (1080 - 72 - 960) / 3 = 16 per gap. A single column gets 0, which avoids
				// dividing by zero.
				spaceParams.width = numColumns > 1 ? (screenWidth - outPadding * 2 - itemWidth * numColumns) / (numColumns - 1) : 0;
			}
			for(int i=0; i<numRows; i++){
				LinearLayout innerLayout = new LinearLayout(getContext());
				innerLayout.setOrientation(LinearLayout.HORIZONTAL);
				innerLayout.setGravity(Gravity.CENTER_VERTICAL);
				for(int j=0; j<numColumns; j++){
					View view = null;
					
					int index = i * numColumns + j;
					if(index < size){
						obj = list.get(index);
						if(obj != null && obj instanceof PortalItem_Style7){
							PortalItem_Style7 data = (PortalItem_Style7) obj;
							int pMockType = data.mockType;
							// Only items whose mock type matches the form's are drawn; the rest
							// fall through to an invisible placeholder.
							if(pMockType == mockType){
								view = createContent(data,createItemBundle(i,count));
								if(view != null){
									applyFlags(view, FormStyle.OPT_WIDGET_BUTTON, data);
								}
							}
						}
					}
					
					if(view == null){
						// The placeholder uses the form's mock type, so it has the same size as a
						// real cell and keeps the row aligned.
						PortalItem_Style7 portalItem = ProtocolData.getInstance().new PortalItem_Style7();
						portalItem.mockType = mockType;
						view = createContent(portalItem,createItemBundle(i,count));
						view.setVisibility(View.INVISIBLE);
					}
					
					innerLayout.addView(view, layoutParams);

					if(j != numColumns - 1){
						LinearLayout verticalSpace = new LinearLayout(getContext());
						innerLayout.addView(verticalSpace, spaceParams);
					}
				}
				
				outLayout.addView(innerLayout,outLayoutParams);
				// Rows are separated by a blank line whose height is the vertical padding value;
				// none is added after the last row.
				if(i != numRows - 1){
					LinearLayout line = new LinearLayout(getContext());
					outLayout.addView(line, spaceLine);
				}
			}
			
			return outLayout;
		}
		return null;
	}
	
	
}
