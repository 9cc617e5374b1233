/*
 * Builds the drawer's contents: a header showing the stored user's name or a Login prompt, a
 * logout link, and a list of ten labelled rows whose taps go to the host activity's callback.
 * onAttach requires the host to implement NavigationDrawerCallbacks, and the host calls setUp to
 * link a DrawerLayout and toolbar toggle; selectItem closes the drawer before calling back. Login
 * state lives in the LoginPrefs shared preferences: onCreateView and onResume read the first and
 * last names, and logout blanks the keys and deletes paid book data through DataBaseHelper before
 * restarting MainActivity_Nav. setUp must run before a configuration change or options item
 * reaches this fragment, since those use the toggle it creates.
 */
package com.android.navigationdrawer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calrovex.bookganga.ActivityLogin;
import com.calrovex.bookganga.DataBaseHelper;
import com.calrovex.bookganga.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment used for managing interactions for and presentation of a navigation
 * drawer.
 */
public class NavigationDrawerFragment extends Fragment {

	/**
	 * Remember the position of the selected item.
	 */
	private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

	/**
	 * Same preference file and key values as the host activity uses.
	 */
	public final String LOGINPREFERENCES = "LoginPrefs";
	public final String UserFirstNameKey = "userfirstnameKey";
	public final String UserLastNameKey = "userlastnameKey";
	
	private NavigationDrawerCallbacks mCallbacks;
	
	/**
	 * Helper component that ties the action bar to the navigation drawer.
	 */
	private ActionBarDrawerToggle mDrawerToggle;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListView;
	private View mFragmentContainerView;
	/**
	 * Static, so these header views are shared by all instances of this class and each
	 * onCreateView overwrites them with the views of the latest inflation.
	 */
	public static TextView txt_uname,txt_logout;
	String loginfirstname = "", loginlastname = "";
	SharedPreferences loginSharedPreferences;
	public static ImageView img_Profile;
	public final String LoginIdKey = "loginidKey";
	public final String PasswordKey = "passwordKey";
	public final String EBookLinkPathKey = "eBookLinkPathKey";
	public final String ProfileIdKey = "profileIdKey";
	Editor editor;
	private LinearLayout parentLayout;
	String strLoginIdkey = "";
	List<String> deleteid = new ArrayList<String>();
	/**
	 * Filled on logout with the ids of paid books held in the database.
	 */
	public List<String> allBookMasterIds = new ArrayList<String>();

	/**
	 * Starts at 0 so the first row is checked when the list is built; selectItem updates it and
	 * onSaveInstanceState stores it.
	 */
	private int mCurrentSelectedPosition = 0;
	

	public ActionBarDrawerToggle getDrawerToggle() {
		return mDrawerToggle;
	}
	

	public NavigationDrawerFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Indicate that this fragment would like to influence the set of
		// actions in the action bar.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_navigation_drawer,
				container, false);

		// The preferences are obtained here, and onResume reads loginSharedPreferences, so it
		// relies on onCreateView having run first, which the fragment lifecycle ensures.
		loginSharedPreferences = getActivity().getSharedPreferences(
				LOGINPREFERENCES, Context.MODE_PRIVATE);
		
		loginfirstname = loginSharedPreferences.getString(UserFirstNameKey, "");
		loginlastname = loginSharedPreferences.getString(UserLastNameKey, "");
		strLoginIdkey=loginSharedPreferences.getString("LoginIdKey", "");
		
		editor = getActivity().getSharedPreferences(LOGINPREFERENCES,
				Context.MODE_PRIVATE).edit();
		parentLayout =(LinearLayout)view.findViewById(R.id.parentlayout);
		
		txt_uname = (TextView) view.findViewById(R.id.txt_ProfileName);
		img_Profile = (ImageView) view.findViewById(R.id.img_Profile);
		txt_logout=(TextView)view.findViewById(R.id.txt_logout);
		
		txt_logout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clear the stored login and remove all downloaded paid books
				editor.putString("userfirstnameKey", "");
				editor.putString("userlastnameKey", "");
				editor.putString("loginidKey", "");
				editor.putString("passwordKey", "");
				editor.putString("eBookLinkPathKey", "");
				editor.putString("profileIdKey", "");
				// commit writes synchronously, so the blanked keys are stored before the database
				// cleanup and the restart below run.
				editor.commit();
				
				DataBaseHelper helper=new DataBaseHelper(getActivity());
								
				allBookMasterIds = helper.getAllPaidBookMasterID();
				if(allBookMasterIds.size()!=0)
				{
					// Each paid id has its files deleted first and then its database record.
					for (int i = 0; i < allBookMasterIds.size(); i++) {
						helper.deletePaidBookFiles(allBookMasterIds.get(i));
						helper.DeleteBookRecordPaidOneByOne(allBookMasterIds.get(i));
					}
				}
				
				
				// Starting a fresh MainActivity_Nav and finishing this one rebuilds the drawer,
				// whose onResume now finds empty names and shows the Login prompt.
				Intent i = new Intent(getActivity(), MainActivity_Nav.class);
				startActivity(i);
				getActivity().finish();
			}
		});
		
		// The logout link is hidden only when both names are empty; a user with first name "A" and
		// an empty last name still counts as logged in and sees it.
		if(loginfirstname.equals("") && loginlastname.equals(""))
		{
			txt_logout.setVisibility(View.GONE);
		}
		else
		{
			txt_logout.setVisibility(View.VISIBLE);
			
			// A click listener with an empty body makes the header layout clickable, so while
			// logged in taps on it are consumed and do nothing.
			parentLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			
		}
						
		mDrawerListView = (ListView) view.findViewById(R.id.list_Drawer);

		mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								selectItem(position);
							}
						});

		// Label order fixes each row's position, which the host's switch maps to an action;
		// listicon must list icons in the same order and at least the same count, because
		// DrawerAdapter indexes both by position.
		ArrayList<String> listNames = new ArrayList<String>();

		listNames.add("My shelf");
		listNames.add("Delete books");
		listNames.add("Download eBooks");
		listNames.add("Share app");
		listNames.add("Rate us");
		listNames.add("Terms and conditions");
		listNames.add("Privacy policy");
		listNames.add("Facebook");
		listNames.add("Contact us");
		listNames.add("About us");
		
		List<Integer> listicon=new ArrayList<Integer>();
		listicon.add(R.drawable.bookshelficon);		
		listicon.add(R.drawable.deleteicon);
		listicon.add(R.drawable.download_orange);
		listicon.add(R.drawable.shareicon);
		listicon.add(R.drawable.rateusicon);
		listicon.add(R.drawable.termsicon);
		listicon.add(R.drawable.privacyicon);
		listicon.add(R.drawable.fbicon);
		listicon.add(R.drawable.contactusicon);
		listicon.add(R.drawable.aboutusicon);
		
		mDrawerListView
				.setAdapter(new DrawerAdapter(getActivity(), listNames,listicon));

		// Marks the row at the current selection as checked, which is row 0 on a new fragment.
		mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);

		return view;
	}

	

	public void setUp(int fragmentId, DrawerLayout drawerLayout,
			Toolbar toolbar) {
		// fragmentId locates this fragment's view in the activity layout; selectItem passes that
		// view to closeDrawer.
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;

		mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
				toolbar, R.string.open_drawer, R.string.close_drawer) {

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				// isAdded is false when the fragment is not attached, and then getActivity()
				// returns null, so the menu refresh is skipped in that case.
				if (!isAdded()) {
					return;
				}

				// Invalidating the options menu makes the activity rebuild it for the new drawer
				// state.
				getActivity().supportInvalidateOptionsMenu();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				if (!isAdded()) {
					return;
				}
				getActivity().supportInvalidateOptionsMenu();
			}
		};

		mDrawerToggle.setDrawerIndicatorEnabled(true);
		// setDrawerListener replaces any listener already on the layout, so the toggle's open and
		// close callbacks above receive the drawer events.
		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}

	/**
	 * Records and checks the row, closes the drawer, then notifies the host; each step is skipped
	 * while its target is null, as before setUp or after onDetach.
	 */
	private void selectItem(int position) {
		mCurrentSelectedPosition = position;
		if (mDrawerListView != null) {
			mDrawerListView.setItemChecked(position, true);
		}
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		}
		if (mCallbacks != null) {
			mCallbacks.onNavigationDrawerItemSelected(position);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Casting at attach time makes a host that lacks the interface fail right away with a
			// plain message rather than on the first tap.
			mCallbacks = (NavigationDrawerCallbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					"Activity must implement NavigationDrawerCallbacks.");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so selectItem stops calling into an activity this fragment has left.
		mCallbacks = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the last selected row under STATE_SELECTED_POSITION.
		outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Passes configuration changes such as rotation to the toggle so its icon state stays
		// current.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		// When the toggle handles the tap on its toolbar icon, it opens or closes the drawer and
		// the event is consumed here.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-read on every resume so the header reflects a login or logout done on other screens.
		loginfirstname = loginSharedPreferences.getString(UserFirstNameKey, "");
		loginlastname = loginSharedPreferences.getString(UserLastNameKey, "");		 
		
		if(loginfirstname.equals("") && loginlastname.equals("")){
		
			txt_uname.setText("Login");
			img_Profile.setImageResource(R.drawable.bookganganame);
			// In the logged-out branch, a tap on the name text opens the login screen with an
			// activity_name extra of "activity_home" and finishes the host activity.
			txt_uname.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent loginIntent = new Intent(getActivity(), ActivityLogin.class);
					loginIntent.putExtra("activity_name", "activity_home");
					startActivity(loginIntent);
					getActivity().finish();
					getActivity().overridePendingTransition(R.anim.anim_right_in,
							R.anim.anim_right_out);
				}
			});
					
		}else{			
			txt_uname.setVisibility(View.VISIBLE);
			txt_uname.setText(loginfirstname+" "+loginlastname);
			img_Profile.setImageResource(R.drawable.profile);
		}

		
	}
	
	/**
	 * Callbacks interface that all activities using this fragment must
	 * implement.
	 */
	public static interface NavigationDrawerCallbacks {
		/**
		 * The position is the tapped row's index in the list built in onCreateView, 0 for the
		 * first label.
		 */
		void onNavigationDrawerItemSelected(int position);
	}
}
