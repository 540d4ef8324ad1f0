/*
 * Shows the game world on a Google Map, with markers for ranked countries, traders, pirates, map
 * interests and other armies, plus an info panel that is filled in when a marker is tapped.
 * onViewCreated gets the map, either from the static WorldMapManager.mMap or from getMapAsync.
 * onMapReady then sets the click listener, draws the markers, starts the server requests, styles
 * the map and wires the filter toggles. Each marker carries its data object as its tag, and the
 * click listener picks a handler by the tag's type. That handler fills the shared panel views,
 * opens a dialog or activity right away and rebinds btnAction to open it again. Server results are
 * kept in static manager fields, so later views and filter redraws reuse them without a new
 * request.
 */
package com.brivofen.gota;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.dialogs.CountryDialog;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.dialogs.GeneralDialogCallBack;
import com.brivofen.gota.map.HighlightAnimation;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.ArmyConstants;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.CountriesManager;
import com.brivofen.gota.storage.MessagesManager;
import com.brivofen.gota.storage.NaturalResourcesManager;
import com.brivofen.gota.storage.OnTargetManager;
import com.brivofen.gota.storage.WorldMapManager;
import com.brivofen.gota.utils.BitmapUtils;
import com.brivofen.gota.utils.ImageUtils;
import com.brivofen.gota.vo.client.CountryDescriptor;
import com.brivofen.gota.vo.client.ExploreLocation;
import com.brivofen.gota.vo.client.MapInterest;
import com.brivofen.gota.vo.client.Pirate;
import com.brivofen.gota.vo.client.Trader;
import com.brivofen.gota.vo.server.ArmyItem;
import com.brivofen.gota.vo.server.CountryItem;
import com.brivofen.gota.vo.server.NaturalResourceTrend;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Each time the view is created, the map must be set before the filter toggles or marker clicks
 * are used, because the toggles and click handlers dereference mMap and the panel views without
 * null checks.
 */
public class WorldMapFragment extends Fragment implements OnMapReadyCallback {
	/**
	 * Only assigned when no map is cached yet; it is the child fragment declared in the layout
	 * under R.id.map.
	 */
	private SupportMapFragment mapFragment;
	private GoogleMap mMap;

	/**
	 * Shared by every marker kind: each click handler replaces its text and click listener, so the
	 * button always repeats the action of the last tapped marker.
	 */
	private Button btnAction;
	private LinearLayout btnActionContainer;
	private LinearLayout infoContainer;
	private View infoContainerBack;
	private ImageView ivCountry;
	private ImageView ivImage;

	private ImageView ivSideImage;
	private TextView tvMainLabel;
	private TextView tvLine2Label;
	private TextView tvLine3Label;

	/**
	 * Holds the army markers added by populateArmiesOnMap and is emptied at the start of each
	 * call; the markers themselves are only removed from the map by mMap.clear().
	 */
	private List<Marker> locationMarkers = new ArrayList<Marker>();
	private Map<String, ArmyItem> enemiesMap = new HashMap<String, ArmyItem>();
	private Map<String, ExploreLocation> locationsMap = new HashMap<String, ExploreLocation>();
	private View.OnClickListener oclOnActionClick;

	private HomeBaseActivity parentActivity;

	/**
	 * Filter flags read by applyMarkersFilters; each toggle in handleFilters writes one of them.
	 * They start true, so every kind is drawn until a toggle turns it off.
	 */
	private boolean showEnemies = true;
	private boolean showWorldSites = true;
	private boolean showTraders = true;
	private boolean showCountries = false;
	private boolean showPirates = true;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.activity_world_map, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The fragment must be hosted by HomeBaseActivity, or this cast throws; the reference is
		// later used by the left button in initUI.
		parentActivity = (HomeBaseActivity) getActivity();

		// The GoogleMap is kept in a static field while this view lives, and cleared in
		// onDestroyView, so a new view waits on getMapAsync for its own map. While it is set,
		// onMapReady runs before initUI, which is fine because the panel views are only used once
		// a marker is tapped.
		if (WorldMapManager.mMap != null)
			onMapReady(WorldMapManager.mMap);
		else {
			mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
			mapFragment.getMapAsync(this);
		}

		initUI();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The map belongs to this view's map fragment, which goes with the view.
		WorldMapManager.mMap = null;
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// Store the map before anything else can fail.
		WorldMapManager.mMap = googleMap;
		mMap = googleMap;

		// Set first so markers added by the steps below, and army markers that arrive later from
		// getRanksFromServer, are clickable.
		mMap.setOnMarkerClickListener(oclOnMarkerClick());

		// One catch covers all steps, so an exception in any step skips every step after it,
		// including the style and handleFilters; the user only sees the toast. Exceptions thrown
		// later inside the server callbacks are not caught here.
		try {
			getCountryItemsFromServer();
			getNaturalResourcesTrendsFromServer();
			addTradersMarkers();
			addPiratesMarkers();
			addMapInterestsMarkers();
			getRanksFromServer();
			setMapStyle(mMap);
			handleFilters();
		} catch (Exception e) {
			Toast.makeText(getActivity(), "Can't load some of the map markers. Please try again", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Wires four toggles the same way. Each one stores its checked state in a show flag, shows or
	 * hides its legend icon and then redraws the whole map. INVISIBLE keeps the icon's layout
	 * space, so the legend does not shift. There is no toggle here for country markers.
	 */
	private void handleFilters() {
		// Reads from getView() rather than a cached field, so this must run while the fragment's
		// view exists.
		final ToggleButton toggleButton = (ToggleButton) this.getView().findViewById(R.id.enemiesTb);
		final ImageView enemiesIv = (ImageView) this.getView().findViewById(R.id.enemiesIv);

		toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				showEnemies = isChecked;
				enemiesIv.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
				applyMarkersFilters();
			}
		});

		final ToggleButton worldSitesToggleButton = (ToggleButton) this.getView().findViewById(R.id.worldSitesTb);
		final ImageView worldSitesIv = (ImageView) this.getView().findViewById(R.id.worldSitesIv);

		worldSitesToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				showWorldSites = isChecked;
				worldSitesIv.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
				applyMarkersFilters();
			}
		});

		final ToggleButton tradersToggleButton = (ToggleButton) this.getView().findViewById(R.id.tradersTb);
		final ImageView tradersIv = (ImageView) this.getView().findViewById(R.id.tradersIv);

		tradersToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				showTraders = isChecked;
				tradersIv.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
				applyMarkersFilters();
			}
		});

		final ToggleButton piratesToggleButton = (ToggleButton) this.getView().findViewById(R.id.piratesTb);
		final ImageView piratesIv = (ImageView) this.getView().findViewById(R.id.piratesIv);

		piratesToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				showPirates = isChecked;
				piratesIv.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
				applyMarkersFilters();
			}
		});

	}

	/**
	 * Rebuilds the map from caches rather than adding or removing single markers. clear() removes
	 * every marker and overlay, and then only the four filtered kinds are drawn again from
	 * ArmyManager and WorldMapManager.
	 */
	private void applyMarkersFilters() {
		mMap.clear();

		// ArmyManager.armyItems stays null until getRanksFromServer succeeds, so turning enemies
		// on before then draws no armies.
		if (showEnemies && ArmyManager.armyItems != null)
			populateArmiesOnMap(ArmyManager.armyItems);

		if (showTraders)
			addTradersMarkers();

		if (showPirates)
			addPiratesMarkers();

		if (showWorldSites)
			addMapInterestsMarkers();

	}

	private void runMapAnimations(LatLng latLng) {
		GroundOverlayOptions groundOverlayOptions = new GroundOverlayOptions()
		.image(BitmapDescriptorFactory.fromResource(R.drawable.sea_carrier)).visible(true)
		.position(latLng, 5000000f);

		GroundOverlay highlightOverlay = mMap.addGroundOverlay(groundOverlayOptions);

		HighlightAnimation animation = new HighlightAnimation(highlightOverlay);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.RESTART);
		animation.setDuration(2000);

		animation.start();
	}

	/**
	 * Apply the custom map style
	 */
	private void setMapStyle(GoogleMap googleMap) {
		// If the raw style resource is missing, the exception is swallowed and the map keeps the
		// default style.
		try {
			// Customise the styling of the base map using a JSON object
			// defined
			// in a raw resource file.
			googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.google_map_style));
		} catch (Resources.NotFoundException e) {

		}
	}

	/**
	 * Uses CountriesManager.countryItems as a cache that outlives the fragment: if it is already
	 * filled, the flags are drawn at once and no request is made. Otherwise the request asks for
	 * 30 items with the player's access token.
	 */
	private void getCountryItemsFromServer() {
		if (CountriesManager.countryItems != null) {
			addCountriesMarkers();
			return;
		}

		RemoteService.getInstance().getCountryServiceApi().getCountriesRanks(ArmyManager.army.getAccessToken(), 30,
				new Callback<List<CountryItem>>() {
			@Override
			public void success(List<CountryItem> countryItems, Response response) {
				// The list is cached even when the view is gone, so a later onMapReady takes the
				// early-return path above.
				CountriesManager.countryItems = countryItems;
				// A view made later draws them from the cache.
				if (getView() != null)
					addCountriesMarkers();
			}

			@Override
			public void failure(RetrofitError error) {
				Log.i("Map", "get countries failed! " + error.getMessage());
			}
		});
	}

	/**
	 * Only fetches and caches trends, drawing nothing, and skips the request once
	 * NaturalResourcesManager holds a list, even an empty one.
	 */
	private void getNaturalResourcesTrendsFromServer() {
		if (NaturalResourcesManager.naturalResourceTrends != null)
			return;

		Date currTime = new Date();

		// Seven days in milliseconds is 7 * 24 * 3600 * 1000 = 604,800,000. That fits in an int
		// (max 2,147,483,647), so the product does not overflow before it is subtracted from the
		// long time.
		Date weekTime = new Date(currTime.getTime() - 7 * 24 * 3600 * 1000);

		// The request covers the window from one week ago up to now, passed as epoch milliseconds.
		RemoteService.getInstance().getNaturalResourcesServiceApi().getTrends("", weekTime.getTime(),
				currTime.getTime(), new Callback<List<NaturalResourceTrend>>() {
			@Override
			public void success(List<NaturalResourceTrend> naturalResourceTrends, Response response) {
				NaturalResourcesManager.naturalResourceTrends = naturalResourceTrends;
			}

			@Override
			public void failure(RetrofitError error) {
				// Failures are only printed, so the cache stays null and the next onMapReady tries
				// again.
				System.out.println(error);
			}
		});
	}

	/**
	 * Draws one flag marker per ranked country. The coordinates come from CountriesManager's
	 * code-to-coordinate table, which is filled before the loop reads it.
	 */
	private void addCountriesMarkers() {
		MarkerOptions mrk;
		Marker m;

		CountriesManager.populateCountryCodeToLatLong();

		for (CountryItem countryItem : CountriesManager.countryItems) {
			// The server's own LatLng type, which is then converted to the Maps LatLng below.
			com.brivofen.gota.vo.server.LatLng latLng = CountriesManager.countryCodeToLatLong
					.get(countryItem.getCountryCode());

			// A country code with no entry in the table gets no marker, and the loop moves on.
			if (latLng == null)
				continue;

			mrk = new MarkerOptions()
					.position(new LatLng(latLng.getLatitude(),
							latLng.getLongitude()))
					.snippet(countryItem.getCountryCode()).visible(true);

			CountryDescriptor countryDescriptor = CountriesManager.getCountryByCode(countryItem.getCountryCode());
			BitmapDrawable imageDrawable = (BitmapDrawable) getResources().getDrawable(countryDescriptor.getFlag());
			Bitmap b = imageDrawable.getBitmap();
			// Scales the flag to 60x60 pixels; false turns off bilinear filtering for the scaling.
			Bitmap smallMarker = Bitmap.createScaledBitmap(b, 60, 60, false);
			mrk.icon(BitmapDescriptorFactory.fromBitmap(smallMarker));

			m = mMap.addMarker(mrk);
			m.setVisible(true);
			// The tag is what oclOnMarkerClick tests with instanceof to route a tap to
			// onCountryClick.
			m.setTag(countryItem);
		}
	}

	/**
	 * Reads the traders from WorldMapManager each time, so applyMarkersFilters redraws them
	 * without a network call.
	 */
	private void addTradersMarkers() {
		List<Trader> traders = WorldMapManager.getTraders();
		MarkerOptions mrk;
		Marker m;

		for (Trader trader : traders) {
			mrk = new MarkerOptions()
					.position(new LatLng(trader.getLocation().getLatitude(), trader.getLocation().getLongitude()))
					.snippet(trader.getName()).visible(true);

			// The icon resource is looked up by the trader's image name plus " small". For
			// example, an image name "abc" is looked up as "abc small", while the panel in
			// onTraderClick uses the plain name.
			BitmapDrawable imageDrawable = (BitmapDrawable) getResources()
					.getDrawable(ImageUtils.getImageByName(trader.getImage() + " small"));
			Bitmap b = imageDrawable.getBitmap();

			Bitmap smallMarker = Bitmap.createScaledBitmap(b, 60, 60, false);
			mrk.icon(BitmapDescriptorFactory.fromBitmap(smallMarker));

			m = mMap.addMarker(mrk);
			m.setVisible(true);
			m.setTag(trader);
		}
	}

	/**
	 * Map interests are drawn at 100x100 pixels, larger than the 60x60 traders, pirates and flags.
	 */
	private void addMapInterestsMarkers() {
		List<MapInterest> mapInterests = WorldMapManager.getMapInterests();
		MarkerOptions mrk;
		Marker m;

		for (MapInterest mapInterest : mapInterests) {
			mrk = new MarkerOptions()
					.position(
							new LatLng(mapInterest.getLocation().getLatitude(), mapInterest.getLocation().getLongitude()))
					.visible(true);
			// The try sits inside the loop, so a missing image or a bad cast skips only that one
			// interest and the rest are still drawn.
			try {
				// Interests named WHEEL_OF_FORTUNE are never given a marker by this method.
				if (mapInterest.getName().equals(ArmyConstants.WHEEL_OF_FORTUNE))
					continue;

				BitmapDrawable imageDrawable = (BitmapDrawable) getResources()
						.getDrawable(ImageUtils.getImageByName(mapInterest.getImage()));
				Bitmap b = imageDrawable.getBitmap();

				Bitmap smallMarker = Bitmap.createScaledBitmap(b, 100, 100, false);
				mrk.icon(BitmapDescriptorFactory.fromBitmap(smallMarker));

				m = mMap.addMarker(mrk);
				m.setVisible(true);
				m.setTag(mapInterest);
			} catch (Exception e) {
			}
		}
	}

	private void addPiratesMarkers() {
		List<Pirate> pirates = WorldMapManager.getPirates();
		MarkerOptions mrk;
		Marker m;

		// Each pirate marker is first added without an icon, then tagged, and then handed to
		// BitmapUtils.setPirateMarker at 60x60 to get its image.
		for (Pirate pirate : pirates) {
			mrk = new MarkerOptions()
					.position(new LatLng(pirate.getLocation().getLatitude(), pirate.getLocation().getLongitude()))
					.visible(true);

			m = mMap.addMarker(mrk);
			m.setVisible(true);
			m.setTag(pirate);

			BitmapUtils.setPirateMarker(getActivity(), m, 60, 60, null);
		}
	}

	/**
	 * Caches the panel views that the click handlers write into. onMapReady may run before this
	 * when a map is already cached, which holds up only because these fields are first read when a
	 * marker is tapped.
	 */
	private void initUI() {
		infoContainerBack = (View) getView().findViewById(R.id.infoContainerBack);
		infoContainer = (LinearLayout) getView().findViewById(R.id.infoContainer);

		ivSideImage = (ImageView) getView().findViewById(R.id.ivSideImage);
		ivCountry = (ImageView) getView().findViewById(R.id.ivCountry);
		ivImage = (ImageView) getView().findViewById(R.id.ivImage);
		tvMainLabel = (TextView) getView().findViewById(R.id.tvMainLabel);
		tvLine2Label = (TextView) getView().findViewById(R.id.tvLine2Label);
		tvLine3Label = (TextView) getView().findViewById(R.id.tvLine3Label);
		btnActionContainer = (LinearLayout) getView().findViewById(R.id.btnActionContainer);
		btnAction = (Button) getView().findViewById(R.id.btnAction);

		Button btnLeft = (Button) getView().findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Hands control back to the host activity's information pager with the index 3.
				parentActivity.updateInformationViewPager(3);
			}
		});
	}

	/**
	 * Shows the panel, then picks a handler by the marker's tag class. A marker with no tag, or a
	 * tag of another type, shows the panel with whatever the last handler left in it.
	 */
	public GoogleMap.OnMarkerClickListener oclOnMarkerClick() {
		return new GoogleMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				infoContainerBack.setVisibility(View.VISIBLE);
				infoContainer.setVisibility(View.VISIBLE);
				if (marker.getTag() instanceof CountryItem) {
					onCountryClick((CountryItem) marker.getTag());
				} else if (marker.getTag() instanceof Trader) {
					onTraderClick((Trader) marker.getTag());
				} else if (marker.getTag() instanceof Pirate) {
					onPirateClick((Pirate) marker.getTag());
				} else if (marker.getTag() instanceof MapInterest) {
					onMapInterestClick((MapInterest) marker.getTag());
				} else if (marker.getTag() instanceof ArmyItem) {
					showEnemyOptions((ArmyItem) marker.getTag());
				}

				// Returning true consumes the tap, so the Maps default of centring the camera and
				// opening an info window does not happen.
				return true;
			}

		};
	}

	/**
	 * Fills the panel for another player's army and opens the action dialog at once. btnAction is
	 * rebound to open the same dialog again with the same callback.
	 */
	private void showEnemyOptions(ArmyItem armyItem) {
		GeneralDialogCallBack dialogCallback = new GeneralDialogCallBack() {
			// The target is stored as a fresh ArmyItem that carries only the name and id, not the
			// rest of the tapped item.
			@Override
			public void onOk() {
				ArmyItem to = new ArmyItem();
				to.setName(armyItem.getName());
				to.setId(armyItem.getId());

				OnTargetManager.setArmy(to, getActivity());
				Toast.makeText(getActivity(), "We got him on our target!!", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onCancel() {

				// The recipient fields are set before the branch, so they are updated even when no
				// chat screen is opened.
				MessagesManager.toId = armyItem.getId();
				MessagesManager.to = armyItem.getName();
				MessagesManager.isClan = false;

				// If fromMessages is set, it is only cleared and no activity starts. Otherwise
				// toMessages is raised before ChatRoomActivity starts.
				if (MessagesManager.fromMessages)
					MessagesManager.fromMessages = false;
				else {
					MessagesManager.toMessages = true;
					Intent intent = new Intent(getActivity(), ChatRoomActivity.class);
					startActivity(intent);
				}
			}

		};

		infoContainer.setPadding(0, 0, 0, 0);
		ivSideImage.setVisibility(View.VISIBLE);

		// Level and aggressive rank are cast to int because the manager's image lookups take ints.
		ivSideImage.setImageResource(ArmyManager.getImageForLevel((int) armyItem.getLevel()));

		// The flag is looked up by ISO code, and the flag view is only updated when a country
		// matches.
		CountryDescriptor country = CountriesManager.getCountryByISO(armyItem.getCountryCode());

		if (country != null) {
			ivCountry.setVisibility(View.VISIBLE);
			ivCountry.setImageResource(country.getFlag());
		}

		ivImage.setVisibility(View.VISIBLE);

		ivImage.setImageResource(ArmyManager.getImageForArmyRank((int) armyItem.getAggressiveRank()));
		tvMainLabel.setText(armyItem.getName());
		tvLine2Label.setText("#" + armyItem.getRank());
		tvLine3Label.setText(getString(R.string.level) + " " + armyItem.getLevel());
		btnActionContainer.setVisibility(View.VISIBLE);
		btnAction.setText("ACTIONS");

		DialogManager.showGeneralDialog(getActivity(), this.getLayoutInflater(), "Army '" + armyItem.getName() + "'",
				"What action would you like to do?",
				"You can send a private message or put on target to be able to attack him", true, true, "PUT ON TARGET",
				"MESSAGE", dialogCallback, false);

		btnAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DialogManager.showGeneralDialog(getActivity(), WorldMapFragment.this.getLayoutInflater(),
						"Army '" + armyItem.getName() + "'", "What action would you like to do?",
						"You can send a private message or put on target to be able to attack him", true, true,
						"PUT ON TARGET", "MESSAGE", dialogCallback, false);
			}
		});
	}

	/**
	 * Fills the panel with the country's flag, name and rank, hides the side and rank images and
	 * adds a left and top padding that the other handlers reset to zero.
	 */
	private void onCountryClick(final CountryItem countryItem) {
		CountryDescriptor countryDescriptor = CountriesManager.getCountryByCode(countryItem.getCountryCode());
		infoContainer.setPadding(30, 10, 0, 0);
		ivSideImage.setVisibility(View.GONE);
		ivCountry.setVisibility(View.VISIBLE);
		ivCountry.setImageResource(countryDescriptor.getFlag());
		ivImage.setVisibility(View.GONE);
		tvMainLabel.setText(countryDescriptor.getName());
		tvLine2Label.setText(String.valueOf("Rank: " + "#" + countryItem.getRank()));
		tvLine3Label.setText("");
		btnActionContainer.setVisibility(View.VISIBLE);
		btnAction.setText("MORE INFO");

		// The country dialog opens as soon as the marker is tapped; the MORE INFO button only
		// reopens it.
		CountryDialog.getInstance().show(getActivity(), countryItem.getCountryCode(), null);

		btnAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CountryDialog.getInstance().show(getActivity(), countryItem.getCountryCode(), null);
			}
		});
	}

	/**
	 * Fills the panel for a trader and opens the trader dialog immediately. Both callbacks passed
	 * here and on the VISIT button are empty, so this fragment does nothing after the dialog
	 * closes.
	 */
	private void onTraderClick(final Trader trader) {
		infoContainer.setPadding(0, 0, 0, 0);
		ivSideImage.setVisibility(View.VISIBLE);
		ivSideImage.setImageResource(ImageUtils.getImageByName(trader.getImage()));
		ivCountry.setVisibility(View.VISIBLE);
		// getCountry() is used directly as a drawable resource id.
		ivCountry.setImageResource(trader.getCountry());
		ivImage.setVisibility(View.GONE);
		tvMainLabel.setText(trader.getName());
		tvLine2Label.setText("Natural resources trader");
		tvLine3Label.setText("");
		btnActionContainer.setVisibility(View.VISIBLE);
		btnAction.setText("VISIT");

		DialogManager.openTraderDialog(getActivity().getLayoutInflater(), getActivity(), trader,
				new GeneralDialogCallBack() {

			@Override
			public void onOk() {
			}

			@Override
			public void onCancel() {
			}

		});

		btnAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DialogManager.openTraderDialog(getActivity().getLayoutInflater(), getActivity(), trader,
						new GeneralDialogCallBack() {
					@Override
					public void onOk() {
					}
					@Override
					public void onCancel() {
					}
				});

			}
		});
	}

	/**
	 * The pirate's image is used directly as a resource id. The country slot always shows the
	 * pirate_small drawable, and the rank image comes from the pirate's aggressive rank.
	 */
	private void onPirateClick(final Pirate pirate) {
		infoContainer.setPadding(0, 0, 0, 0);
		ivSideImage.setVisibility(View.VISIBLE);
		ivSideImage.setImageResource(pirate.getImage());
		ivCountry.setVisibility(View.VISIBLE);
		ivCountry.setImageResource(R.drawable.pirate_small);

		ivImage.setVisibility(View.VISIBLE);
		ivImage.setImageResource(ArmyManager.getImageForArmyRank(pirate.getAggressiveRank()));

		tvMainLabel.setText(pirate.getName());
		tvLine2Label.setText("Pirate");
		tvLine3Label.setText("");
		btnActionContainer.setVisibility(View.VISIBLE);
		btnAction.setText("ATTACK");
		// The attack dialog opens as soon as the pirate is tapped and again from the ATTACK
		// button, both times with no callback.
		DialogManager.openPirateAttackDialog(getActivity().getLayoutInflater(), getActivity(), pirate, null);

		btnAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DialogManager.openPirateAttackDialog(getActivity().getLayoutInflater(), getActivity(), pirate, null);
			}
		});
	}

	/**
	 * Puts the interest's type in the main label and its name on the second line. The name also
	 * decides the action: ROULLETE starts RouletteActivity, WHEEL_OF_FORTUNE starts
	 * SpinnerActivity, and any other name only shows the panel.
	 */
	private void onMapInterestClick(final MapInterest mapInterest) {
		infoContainer.setPadding(0, 0, 0, 0);
		ivSideImage.setVisibility(View.VISIBLE);
		ivSideImage.setImageResource(ImageUtils.getImageByName(mapInterest.getImage()));
		ivCountry.setVisibility(View.VISIBLE);
		ivCountry.setImageResource(mapInterest.getCountry());
		ivImage.setVisibility(View.GONE);
		tvMainLabel.setText(mapInterest.getType());
		tvLine2Label.setText(mapInterest.getName());
		tvLine3Label.setText("");
		btnActionContainer.setVisibility(View.VISIBLE);
		btnAction.setText("TRY YOUR LUCK!");

		if (mapInterest.getName().equals(ArmyConstants.ROULLETE)) {
			Intent intent = new Intent(getActivity(), RouletteActivity.class);
			startActivity(intent);
		} else if (mapInterest.getName().equals(ArmyConstants.WHEEL_OF_FORTUNE)) {
			Intent intent = new Intent(getActivity(), SpinnerActivity.class);
			startActivity(intent);
		}

		btnAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mapInterest.getName().equals(ArmyConstants.ROULLETE)) {
					Intent intent = new Intent(getActivity(), RouletteActivity.class);
					startActivity(intent);
				} else if (mapInterest.getName().equals(ArmyConstants.WHEEL_OF_FORTUNE)) {
					Intent intent = new Intent(getActivity(), SpinnerActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Sends the first on-target army's id, or null when the target list is null or empty, together
	 * with the player's token and rank.
	 */
	private void getRanksFromServer() {
		String armyId = null;

		if (OnTargetManager.armyItems != null && OnTargetManager.armyItems.size() > 0)
			armyId = OnTargetManager.armyItems.get(0).getId();

		RemoteService.getInstance().getRanksServiceApi().getRanks(ArmyManager.army.getAccessToken(),
				ArmyManager.army.getRank(), armyId, new Callback<List<ArmyItem>>() {
			@Override
			public void success(List<ArmyItem> armyItems, Response response) {
				// Caches the list for applyMarkersFilters and draws it right away without checking
				// showEnemies; the flag only takes effect on the next toggle redraw.
				ArmyManager.armyItems = armyItems;
				populateArmiesOnMap(armyItems);
			}

			@Override
			public void failure(RetrofitError error) {

				Log.i("RANKS", "get ranks failed! " + error.getMessage());
			}
		});
	}

	/**
	 * Adds one marker per army, each tagged with its ArmyItem and iconed by
	 * BitmapUtils.setArmyMarker at 70x70. The title holds the name and the snippet holds the id.
	 */
	private void populateArmiesOnMap(List<ArmyItem> armies) {
		locationMarkers.clear();
		new HashMap<String, ArmyItem>();
		MarkerOptions mrk;
		Marker m;

		for (ArmyItem armyItem : armies) {
			// The player's own army, matched by id, is left off the map.
			if (armyItem.getId().equals(ArmyManager.army.getId()))
				continue;

			mrk = new MarkerOptions()
					.position(new LatLng(armyItem.getLatitude(), armyItem.getLongtitude()))
					.title(armyItem.getName()).snippet(armyItem.getId()).visible(true);

			// Each army has its own try, so a failure adding one marker or icon skips that army
			// only and keeps the loop going.
			try {
				m = mMap.addMarker(mrk);
				m.setVisible(true);
				m.setTag(armyItem);
				BitmapUtils.setArmyMarker(getActivity(), m, 70, 70, null);
				locationMarkers.add(m);
			} catch (Exception e) {
			}
		}
	}

}
