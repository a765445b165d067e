/*
 * Lets the user type a place name and pick one of the geocoded matches. Each edit of et_search
 * calls search, which asks Geocoder for up to 20 addresses: through a listener from API 33, and on
 * a new background thread before that. showResult then posts to the UI thread and fills the
 * adapter only if the search box still holds the text that was asked for, so a slow answer to
 * older text never overwrites a newer one. Tapping a row returns its name, first address line and
 * coordinates with RESULT_OK and closes the screen.
 */
package com.dorvator.pipidaoSimple;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

/**
 * 选择集合地点: places found for the typed text; a pick goes back to ClumpActivity as "adstr" (name),
 * "deladdress" (address, "" when none), "lat" and "lng".
 */
public class ChooseAddressActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "ChooseAddressActivity";
	private EditText et_search;
	/**
	 * Backs the result list; only showResult fills it, on the UI thread, and search empties it
	 * when the text is blank.
	 */
	private ArrayAdapter<Address> adapter;
	private Geocoder geocoder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_address);
		geocoder = new Geocoder(this);
		findViewById(R.id.back).setOnClickListener(this);
		et_search = (EditText) findViewById(R.id.chooseactivity_search);
		ListView lv_result = (ListView) findViewById(R.id.chooseactivity_lv_result);
		// Rows are drawn by hand from item_adress so each shows the feature name above the first
		// address line, instead of ArrayAdapter's default toString of the Address.
		adapter = new ArrayAdapter<Address>(this, R.layout.item_adress) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled row; item_adress is inflated only when the list has none to
				// hand back.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.item_adress, parent, false);
				}
				Address address = getItem(position);
				((TextView) convertView.findViewById(R.id.adapter_adressname)).setText(address.getFeatureName());
				((TextView) convertView.findViewById(R.id.adapter_adress)).setText(addressLine(address));
				return convertView;
			}
		};
		lv_result.setAdapter(adapter);
		lv_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Address address = adapter.getItem(position);
				Intent intent = new Intent();
				intent.putExtra("adstr", address.getFeatureName());
				intent.putExtra("deladdress", addressLine(address));
				intent.putExtra("lat", address.getLatitude());
				intent.putExtra("lng", address.getLongitude());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimmed, so text of only spaces counts as empty and clears the list.
				search(s.toString().trim());
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		}
	}

	private static String addressLine(Address address) {
		return address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "";
	}

	/** 地址搜索: Geocoder answers off the main thread; the list shows the answer for the current text. */
	private void search(final String text) {
		if (text.length() == 0) {
			adapter.clear();
			return;
		}
		// From API 33 the listener overload does the lookup asynchronously; older versions only
		// have the blocking call, which must stay off the main thread.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			geocoder.getFromLocationName(text, 20, new Geocoder.GeocodeListener() {
				@Override
				public void onGeocode(List<Address> addresses) {
					showResult(text, addresses);
				}
			});
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						showResult(text, geocoder.getFromLocationName(text, 20));
					} catch (IOException e) {
						Log.e(TAG, "getFromLocationName", e);
					}
				}
			}).start();
		}
	}

	private void showResult(final String text, final List<Address> addresses) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Drops stale answers: if the user types "ab" and then "abc", the reply for "ab"
				// fails this check and leaves the list for "abc" alone.
				if (text.equals(et_search.getText().toString().trim())) {
					adapter.clear();
					adapter.addAll(addresses);
				}
			}
		});
	}
}
