/*
 * Drives a custom action bar laid out inside a given root view. It looks up its buttons, title,
 * subtitle and input field by id once at construction, attaches click handlers, and turns each tap
 * into a call on one replaceable event listener. The button visibility setters feed updateStates,
 * which hides the title's spare right margin whenever a trailing control is shown. An overflow
 * list of menu items is kept here and passed to the drop-down overlay when the title panel is
 * tapped. abButtonHome points at either the normal or the full-frame home view, so icon, enable
 * and width calls all act on whichever one setHomeButtonFullFrameMode last chose.
 */
package com.zalvolia.android.commons;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvolia.android.commons.view.WMDropDownMenuDialog;
import com.zalvolia.android.commons.view.WMDropDownMenuItem;
import com.zalvolia.android.commons.widgets.WMDropDownMenuMode;
import com.zalvolia.android.commons.widgets.WMDropDownMenuOverlay;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves as the text watcher and touch listener for the input field and as the
 * overlay's selection listener, all registered in initWMUI.
 */
public class WMActionBarController implements TextWatcher, WMDropDownMenuDialog.WMDropDownMenuDialogResultListener, WMDropDownMenuOverlay.OnMenuItemSelectionListener, View.OnTouchListener {
	/**
	 * Every tap the bar reports arrives through one of these callbacks on the single registered
	 * listener.
	 */
	public interface WMActionBarControllerEventListener{
		void onActionBarBackPressed();
		void onDropDownMenuSelected(WMDropDownMenuItem item);
		boolean onHomeButtonLongPressed();
		void onPrepareDropDownMenu();
		void onHomeButtonPressed();
		void onRefreshButtonPressed();
		void onSettingsButtonPressed();
		void onTitlePressed();
		void onSearchButtonPressed();
		void onUserButton1Clicked();
		void onUserButton2Clicked();
		void onOKButtonClick();
		
	}
	private View titlesPanel;
	private View sepHome;
	private View sepSearch;
	private View seprefresh;
	private View titleMenuIcon;
	private WMDropDownMenuOverlay dropdownMenu;
	private WMActionBarControllerEventListener listener;
	private View abTitleOnlyRightMargin;
	private Context ctx;
	private View root;
	private View abActionBar;
	private EditText textField;
	private TextView abTitle,abSubtitle;
	private ImageView abButtonHome,abButtonHomeNormal,abButtonHomeFull,abButtonSearch,abButtonRefresh;
	private ImageView abUserButton1;
	private View abUserSeparator1,abUserSeparator2;
	private ImageView abUserButton2;
	/**
	 * Icon saved when setHomeButtonNavigatesUp swaps in the back arrow, and put back when the
	 * arrow is turned off.
	 */
	private Drawable backupHomeButtonDrawable;
	
	private boolean homeButtonEnabled = true ;
	/**
	 * Decides which callback a home tap fires: onActionBarBackPressed when true,
	 * onHomeButtonPressed otherwise.
	 */
	private boolean homeButtonActsAsUP=false;
	/**
	 * Set when user button 1 is given the OK drawable; the OK button is shown instead and its taps
	 * are reported as onUserButton1Clicked.
	 */
	private boolean userButtonAsOKEmulation = false;
	private View abOKButtonSeparator;
	private ImageView abOKButton;
	/**
	 * A non-empty list makes a title tap open the drop-down instead of calling onTitlePressed.
	 */
	private List<WMDropDownMenuItem> overflowMenu = new ArrayList<WMDropDownMenuItem>();
	private boolean vibrateOnTap = true;

	public WMActionBarController(Context ctx,View root){
		// A no-op listener lets every handler call listener directly, even before setListener is
		// used.
		listener = new DummyWMActionBarControllerEventListener();
		this.ctx=ctx;
		this.root = root;
		// Runs after ctx and root are stored, since it checks ctx for an Activity and finds every
		// view inside root.
		initWMUI();
	}
	public  WMActionBarControllerEventListener getListener() {
		return listener;
	}
	public void setListener(WMActionBarControllerEventListener listener) {
		this.listener = listener;
	}
	public void addMenuItem(int id,int titlecode){
		overflowMenu.add(new WMDropDownMenuItem(id,this.getContext().getString(titlecode)));
		updateMenuStates();
	}
	
	private Context getContext() {
		return ctx;
	}
	public void addMenuItem(int id,String title){
		overflowMenu.add(new WMDropDownMenuItem(id, title));
		updateMenuStates();
	}
	public void clearMenu(){
		overflowMenu.clear();
		updateMenuStates();
	}
	/**
	 * The arrow icon counts only visible items, but clickability counts the whole list, so a list
	 * whose items are all hidden gives a clickable title with no arrow.
	 */
	public void updateMenuStates(){
		if (abTitle!=null){
			titleMenuIcon.setVisibility(countOverflowMenuVisibleItems()>0?View.VISIBLE:View.GONE);
			titlesPanel.setClickable(overflowMenu.size()>0);
		}
	}
	
	
	private int countOverflowMenuVisibleItems() {
		int items=0;
		for (WMDropDownMenuItem item:overflowMenu){
			if (item.isVisible())
				items++;
		}
		return items;
	}
	
	/**
	 * When togglegraphics is true and a home view exists, the current icon is saved and the back
	 * arrow is shown with its separator. Otherwise the separator follows up mode or full-frame
	 * mode, and the saved icon, if any, is restored.
	 */
	public void setHomeButtonNavigatesUp(boolean yes,boolean togglegraphics){
		homeButtonActsAsUP=yes;
		
			if (abButtonHome!=null && togglegraphics){
				backupHomeButtonDrawable=abButtonHome.getDrawable();
				abButtonHome.setImageResource(R.drawable.ab_back_3);
				
				if (sepHome!=null)sepHome.setVisibility(View.VISIBLE);
			}
			else{
				if (sepHome!=null)sepHome.setVisibility(yes || abButtonHome==abButtonHomeFull?View.VISIBLE:View.GONE);
				
				if (backupHomeButtonDrawable!=null)
					abButtonHome.setImageDrawable(backupHomeButtonDrawable);
				else
					setDefaultHomeIcon();
			}
		
	}
	public void setDefaultHomeIcon() {
		if (abButtonHome!=null) {
		}
	}
	/**
	 * The OK drawable is a special case: instead of drawing it on button 1, the separate OK button
	 * is shown and its taps go to onUserButton1Clicked. Otherwise a resource of 0 hides button 1
	 * and its separator, and any positive id becomes its image.
	 */
	public void setUserButton1(int resource){
		if (resource==R.drawable.ab_ok){
			userButtonAsOKEmulation = true;
			showOKButton(true);
		}
		else {
			userButtonAsOKEmulation = false;
			abUserButton1.setVisibility(resource==0?View.GONE:View.VISIBLE);
			abUserSeparator1.setVisibility(resource==0?View.GONE:View.VISIBLE);
			if (resource>0){
				abUserButton1.setImageResource(resource);
			}
			// Recomputes the title margin, since a trailing button may have appeared or
			// disappeared.
			updateStates();
		}
	}
	/**
	 * Same 0-hides rule as button 1, but updateStates does not look at button 2, so showing it
	 * leaves the title margin as it was.
	 */
	public void setUserButton2(int resource){
		abUserButton2.setVisibility(resource==0?View.GONE:View.VISIBLE);
		abUserSeparator2.setVisibility(resource==0?View.GONE:View.VISIBLE);
		if (resource>0){
			abUserButton2.setImageResource(resource);
		}
		updateStates();
	}
	public void showOKButton(boolean yes) {
		abOKButton.setVisibility(yes?View.VISIBLE:View.GONE);
		abOKButtonSeparator.setVisibility(yes?View.VISIBLE:View.GONE);
		updateStates();
	}
	
	
	/**
	 * button 1 animates user button 1, and any other value animates the OK button; animate false
	 * stops it. A drawable that is not an AnimationDrawable throws ClassCastException, which is
	 * caught and printed.
	 */
	public void animateUserButton(int button,boolean animate){
		
		try{
			
			AnimationDrawable animationDrawable = (AnimationDrawable)(button==1?abUserButton1:abOKButton).getDrawable();
			if (!animate) {
				animationDrawable.stop();
			} else if (!animationDrawable.isRunning()) {
				animationDrawable.setOneShot(false);
				animationDrawable.start();
			}
			
		}catch (Throwable err){err.printStackTrace();}
	}
	/**
	 * Swaps the title for the input field; when the layout has no input field nothing changes.
	 */
	public void setInputFieldVisibility(boolean b) {
		if (textField!=null){
			textField.setVisibility(b?View.VISIBLE:View.GONE);
			abTitle.setVisibility(b?View.GONE:View.VISIBLE);
		}
	}
	public EditText getInputField(){
		return textField;
	}
	public String getText() {
        // Returns null rather than an empty string when the layout has no input field.
        return textField!=null?textField.getText().toString():null;
    }

	public void setActionBarVisibility(boolean b){
		if (abActionBar!=null){
			abActionBar.setVisibility(b?View.VISIBLE:View.GONE);
		}
	}
	public void setSearchButtonVisibility(boolean v){
		if (abButtonSearch!=null){
			abButtonSearch.setVisibility(v?View.VISIBLE:View.GONE);
			sepSearch.setVisibility(v?View.VISIBLE:View.GONE);
		}
		updateStates();
	}
	public void setRefreshButtonVisibility(boolean v){
		if (abButtonRefresh!=null){
			abButtonRefresh.setVisibility(v?View.VISIBLE:View.GONE);
			seprefresh.setVisibility(v?View.VISIBLE:View.GONE);
		}
		updateStates();
	}
	public void setActionBarTitle(String title){
		if (abTitle!=null){
			// Concatenating with an empty string turns a null title into the text "null" rather
			// than clearing it. Selecting the view is what lets a marquee-ellipsized TextView
			// scroll.
			abTitle.setText(""+title);
			abTitle.setSelected(true);
		}
	}
	public boolean isHomeButtonEnabled() {
		return homeButtonEnabled;
	}
	/**
	 * The enable state is applied only to the home view abButtonHome points at when this is
	 * called.
	 */
	public void setHomeButtonEnabled(boolean homeButtonEnabled) {
		this.homeButtonEnabled = homeButtonEnabled;
		if (abButtonHome!=null){
			abButtonHome.setEnabled(homeButtonEnabled);
			abButtonHome.setClickable(homeButtonEnabled);
		}
	}

	/**
	 * Builds the handlers, finds the views, then attaches handlers and sets the initial state.
	 * setHomeButtonFullFrameMode needs both home views and the home separator found first, and
	 * updateStates reads the trailing controls' visibility, so those steps come after the lookups.
	 * The overlay is created only when ctx is an Activity.
	 */
	public void initWMUI(){
		if (ctx instanceof Activity)
			dropdownMenu = new WMDropDownMenuOverlay((Activity)ctx);

		// Shared by both home views; the listener's return value decides whether the long press is
		// consumed.
		View.OnLongClickListener onLongClick = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				return listener.onHomeButtonLongPressed();
			}
		};
		View.OnClickListener onhomeclick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				vibrate();

				if (homeButtonActsAsUP)
					listener.onActionBarBackPressed();
				else
					listener.onHomeButtonPressed();
			}
		},

				onrefreshclick = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						vibrate();
						listener.onRefreshButtonPressed();
					}
				},
				onsearchclick = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						vibrate();
						listener.onSearchButtonPressed();
					}
				},

				ontitleclick = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						vibrate();
						// Any item in the list, even a hidden one, makes the title toggle the
						// drop-down, and onTitlePressed is then not called.
						if (overflowMenu.size()>0){
							onDropdownMenuButtonPressed();
						}else
							listener.onTitlePressed();
					}
				},
				onUserButton1Click=new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						vibrate();
						listener.onUserButton1Clicked() ;
					}
				},
				onUserButton2Click=new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						vibrate();
						listener.onUserButton2Clicked() ;

					}
				},onOkAction=new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						vibrate();
						if (userButtonAsOKEmulation)
							listener.onUserButton1Clicked() ;
						else
							listener.onOKButtonClick();
					}
				};


		// Views are looked up by id in root; some may be missing from a layout, which is why later
		// code checks them for null.
		abActionBar = root.findViewById(R.id.wm_action_bar);
		abButtonHomeNormal= (ImageView) root.findViewById(R.id.ab_home);
		abButtonHomeFull = (ImageView) root.findViewById(R.id.ab_home_full);
		abTitle = (TextView) root.findViewById(R.id.ab_title);
		abSubtitle = (TextView) root.findViewById(R.id.ab_subtitle);
		abTitleOnlyRightMargin = root.findViewById(R.id.ab_title_singlemargin);
		abButtonRefresh = (ImageView) root.findViewById(R.id.ab_refresh);
		abButtonSearch = (ImageView) root.findViewById(R.id.ab_search);
		sepSearch = root.findViewById(R.id.sep_search);
		seprefresh = root.findViewById(R.id.sep_refresh);
		sepHome = root.findViewById(R.id.sep_home);
		titlesPanel = root.findViewById(R.id.ab_title_root);
		titleMenuIcon = root.findViewById(R.id.ab_dropdown);
		abUserSeparator1 = root.findViewById(R.id.sep_userbutton1);
		abUserSeparator2 = root.findViewById(R.id.sep_userbutton2);
		abOKButtonSeparator = root.findViewById(R.id.sep_button_ok);
		abUserButton1 = (ImageView) root.findViewById(R.id.ab_userbutton1);
		abUserButton2 = (ImageView) root.findViewById(R.id.ab_userbutton2);
		abOKButton = (ImageView) root.findViewById(R.id.ab_button_ok);
		textField = (EditText) root.findViewById(R.id.ab_input);
		
		// Setup UI
		
		setHomeButtonFullFrameMode(false);
		abTitle.setSelected(true);

		if (textField!=null){
			textField.addTextChangedListener(this);
			
			// Drawable reactions
			textField.setOnTouchListener(this);
			
		}
		// The bar starts hidden until a caller shows it with setActionBarVisibility(true).
		setActionBarVisibility(false);

		if (dropdownMenu!=null)
			dropdownMenu.setListener(this);

		abButtonHomeNormal.setOnLongClickListener(onLongClick);
		abButtonHomeNormal.setOnClickListener(onhomeclick);

		abButtonHomeFull.setOnLongClickListener(onLongClick);
		abButtonHomeFull.setOnClickListener(onhomeclick);
		
		if (abButtonRefresh!=null)
			abButtonRefresh.setOnClickListener(onrefreshclick);
		if (abButtonSearch!=null)
			abButtonSearch.setOnClickListener(onsearchclick);
		if (titlesPanel!=null)
			titlesPanel.setOnClickListener(ontitleclick);
		if (abUserButton1!=null)
			abUserButton1.setOnClickListener(onUserButton1Click);
		if (abUserButton2!=null)
			abUserButton2.setOnClickListener(onUserButton2Click);
		if (abOKButton!=null)
			abOKButton.setOnClickListener(onOkAction);
		// abButtonHome was set by setHomeButtonFullFrameMode(false) above, so this checks the
		// normal home view.
		if (abButtonHome!=null && abButtonHome.getDrawable()==null)
			setDefaultHomeIcon();

		abTitle.setSelected(true);
		abSubtitle.setSelected(true);
		// Starts with the connected background on the bar and its separators.
		updateNetworkStatusIndicator(WMNetworkState.UP);
		updateMenuStates();
		updateStates();


	}
	/**
	 * The spare right margin beside the title shows only when no trailing control is visible. For
	 * example, with search, refresh and OK hidden but user separator 1 visible, hidemargin is true
	 * and the margin is removed. Button 1 is judged by its separator, which setUserButton1 toggles
	 * along with it.
	 */
	private void updateStates() {
		boolean hidemargin=false;
		boolean search = abButtonSearch.getVisibility()==View.VISIBLE;
		boolean refresh = abButtonRefresh.getVisibility()==View.VISIBLE;
		boolean ok = abOKButton.getVisibility()==View.VISIBLE;
		boolean custom = abUserSeparator1.getVisibility()==View.VISIBLE;

		hidemargin=search || refresh || ok || custom ;
		
		abTitleOnlyRightMargin.setVisibility(hidemargin?View.GONE:View.VISIBLE);
	}
	/**
	 * A tap while the overlay is shown closes it. Otherwise the listener gets
	 * onPrepareDropDownMenu first, so it can adjust items before the list is handed to the
	 * overlay.
	 */
	private void onDropdownMenuButtonPressed() {
		if (dropdownMenu!=null){
			if (dropdownMenu.isVisible()) dropdownMenu.hideDialog(); else{
				listener.onPrepareDropDownMenu();
				dropdownMenu.showMenu( this,overflowMenu);
			}
		}
	}
	
	/**
	 * Only one home view is visible at a time, and abButtonHome is repointed so later icon, enable
	 * and width calls reach the visible one. The separator shows in full-frame mode or up mode.
	 */
	public void setHomeButtonFullFrameMode(boolean fs){
		 abButtonHome = fs?abButtonHomeFull:abButtonHomeNormal;
		 abButtonHomeFull.setVisibility(fs?View.VISIBLE:View.GONE);
		 abButtonHomeNormal.setVisibility(fs?View.GONE:View.VISIBLE);
		 sepHome.setVisibility(fs || homeButtonActsAsUP?View.VISIBLE:View.GONE);
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The clear icon is drawn at the right end only while the text is non-empty; resource 0
		// removes it.
		textField.setCompoundDrawablesWithIntrinsicBounds(0, 0, TextUtils.isEmpty(s)?0:R.drawable.editfield_clear_icon, 0);
	}
	@Override
	public void afterTextChanged(Editable s) {
		
	}
	@Override
	public boolean onTouch(View v, MotionEvent e) {
		// A down event in the clear-icon strip hides the keyboard, empties and unfocuses the
		// field, and returns true so the EditText does not also handle the press. Any other touch
		// requests focus and returns false so normal editing goes on. With a measured width of 400
		// and right padding 10, a press past x 358 counts as a hit.
		boolean processed = false;
		// A tap on the clear icon at the right edge empties the field
		if (e.getAction()==MotionEvent.ACTION_DOWN && e.getX()>textField.getMeasuredWidth()-textField.getPaddingRight()-32){
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(textField.getWindowToken(), 0);
			
			textField.setText("");
			textField.clearFocus();
			processed=true;
			
		}else
			textField.requestFocus();
		
		
		return processed;
	}
	public void setActionbarTitle(String blockname) {
		setActionbarTitle(0,blockname);
	}
	/**
	 * A positive resource also replaces the home icon; 0 leaves the icon as it is.
	 */
	public void setActionbarTitle(int resource,String blockname) {
		if (abTitle!=null)abTitle.setText(blockname);
		if (resource>0 && abButtonHome!=null)abButtonHome.setImageResource(resource);
	}
	public String getActionbarSubtitle(){
		return abSubtitle.getText().toString();
	}
	public void setActionbarSubtitle(String blockname) {
		setActionbarSubtitle(0,blockname);
	}
	/**
	 * An empty or null text hides the subtitle. A nonzero resource is drawn to the left of the
	 * text, and 0 removes any left drawable.
	 */
	public void setActionbarSubtitle(int resource,String blockname) {
		if (abSubtitle!=null)abSubtitle.setText(blockname);
		abSubtitle.setVisibility(TextUtils.isEmpty(blockname)?View.GONE:View.VISIBLE);
		abSubtitle.setCompoundDrawablesWithIntrinsicBounds(resource,0,0,0);
	}	
	
	/**
	 * Only UP counts as connected; any other state switches the bar and the listed separators to
	 * their gray backgrounds.
	 */
	public void updateNetworkStatusIndicator(WMNetworkState ns ) {
		if (abActionBar!=null){
			boolean connected=ns==WMNetworkState.UP;
			abActionBar.setBackgroundResource(connected?R.drawable.dash_header:R.drawable.dash_header_gray);
			
			if (abUserSeparator1!=null)
				abUserSeparator1.setBackgroundResource(connected?R.drawable.dash_sep:R.drawable.dash_sep_gray);
			if (abOKButtonSeparator!=null)
				abOKButtonSeparator.setBackgroundResource(connected?R.drawable.dash_sep:R.drawable.dash_sep_gray);
			
			if (seprefresh!=null)
				seprefresh.setBackgroundResource(connected?R.drawable.dash_sep:R.drawable.dash_sep_gray);
			
			if (sepSearch!=null)
				sepSearch.setBackgroundResource(connected?R.drawable.dash_sep:R.drawable.dash_sep_gray);
			
			if (sepHome!=null)
				sepHome.setBackgroundResource(connected?R.drawable.dash_sep:R.drawable.dash_sep_gray);
		}
	}
	@Override
	public void menuItemSelected(WMDropDownMenuItem item) {
		listener.onDropDownMenuSelected(item);
	}
	public boolean isVibrateOnTap() {
		return vibrateOnTap;
	}
	/**
	 * Passed on to the overlay as well, so taps on its items follow the same setting.
	 */
	public void setVibrateOnTap(boolean vibrateOnTap) {
		this.vibrateOnTap = vibrateOnTap;
		if (dropdownMenu!=null) dropdownMenu.setVibrateOnTap(vibrateOnTap);
	}
    protected void vibrate(){
    	if (vibrateOnTap) AppTools.vibrate(getContext());
	}
	/**
	 * No-op defaults; the long press returns false, so it is not consumed.
	 */
	private class DummyWMActionBarControllerEventListener implements WMActionBarControllerEventListener{

		@Override
		public void onActionBarBackPressed() {
			
		}

		@Override
		public void onDropDownMenuSelected(WMDropDownMenuItem item) {
			
		}

		@Override
		public boolean onHomeButtonLongPressed() {
			return false;
		}
		public void onPrepareDropDownMenu() {
			
		}
		@Override
		public void onHomeButtonPressed() {
			
		}
		@Override
		public void onRefreshButtonPressed() {
			
		}
		@Override
		public void onSettingsButtonPressed() {
			
		}
		@Override
		public void onTitlePressed() {
			
		}
		@Override
		public void onSearchButtonPressed() {
			
		}
		@Override
		public void onUserButton1Clicked() {
			
		}
		@Override
		public void onUserButton2Clicked() {
			
		}
		@Override
		public void onOKButtonClick() {
			
		}
		
		
	}
	/**
	 * Unlike animateUserButton, a null drawable is skipped, and stopping happens only while the
	 * animation runs; a drawable that is not an animation still fails the cast and is printed.
	 */
	public void showRefreshButtonAnimation(boolean yes) {
		
		try{
			
			AnimationDrawable animationDrawable = (AnimationDrawable)abButtonRefresh .getDrawable();
			if (yes){
				if (animationDrawable!=null &&!animationDrawable.isRunning()) {
					animationDrawable.setOneShot(false);
					animationDrawable.start();
				}
			}
			else
				if (animationDrawable!=null && animationDrawable.isRunning())
					animationDrawable.stop();
		}catch (Throwable err){err.printStackTrace();}
	}
	public void closeDropdownMenu() {
		if (dropdownMenu!=null)dropdownMenu.hideDialog();		
	}
	/**
	 * An empty list does nothing. Unlike the title path, this opens the menu without checking
	 * whether it is already shown.
	 */
	public void showDropDownMenu() {
		if (overflowMenu.size()>0){
			listener.onPrepareDropDownMenu();
			dropdownMenu.showMenu( this,overflowMenu);
		}
	} 
	public void toggleDropDownMenu() {
		if (dropdownMenu.isVisible()) closeDropdownMenu();
		else showDropDownMenu();
	}
	public void setHomeIcon(int resource) {
		abButtonHome.setImageResource(resource);
		
	}
	/**
	 * Linear search that returns the first item with the id, or null; later items with the same id
	 * are never returned.
	 */
	public WMDropDownMenuItem getDropDownMenuItem(int id) {
		
		for (WMDropDownMenuItem item :overflowMenu){
			if (item.getId()==id) return item;
		}
		return null;
	}
	public boolean isDropDownMenuOpen() {
		return dropdownMenu!=null && dropdownMenu.isVisible();
	}
	public int getWidth() {
		return root.getWidth();
	}
	/**
	 * Title width plus its left and right margins. The cast expects LinearLayout parameters, and
	 * the width is 0 until the view has been laid out.
	 */
	public int getTitleWidth() {
		if (abTitle!=null){
			return abTitle.getWidth()
					+((LinearLayout.LayoutParams)abTitle.getLayoutParams()).leftMargin
					+((LinearLayout.LayoutParams)abTitle.getLayoutParams()).rightMargin;
		}
		return 0;
	}
	/**
	 * Home view plus separator, each with its margins. For example, a 48-wide home view with
	 * margins of 4 and 4 and a 2-wide separator with no margins gives 58.
	 */
	public int getHomeButtonWidth() {
		return abButtonHome.getWidth()
				+((LinearLayout.LayoutParams)abButtonHome.getLayoutParams()).leftMargin
				+((LinearLayout.LayoutParams)abButtonHome.getLayoutParams()).rightMargin
				+sepHome.getWidth()
				+((LinearLayout.LayoutParams)sepHome.getLayoutParams()).leftMargin
				+((LinearLayout.LayoutParams)sepHome.getLayoutParams()).rightMargin
				;
	}
	public ImageView getHomeButtonImage() {
		return abButtonHome;
	}
	public void setDropDownMenuMode(WMDropDownMenuMode wmDropDownMenuMode) {
		dropdownMenu.setMenuMode(wmDropDownMenuMode);
		
	}
}
