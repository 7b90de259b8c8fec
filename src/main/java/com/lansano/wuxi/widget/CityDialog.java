/*
 * Lets the user pick a province, a city and a district from three single-choice lists built from
 * the JSON array in assets/city.json. Every list is filled through fill, which records the picked
 * row and refills the lists below it with their first row picked, so the three indexes stay valid
 * for the data now shown. Clicks on any list go back through fill. Both sure and cancel dismiss
 * the dialog; only sure passes the picked names to the listener.
 */
package com.lansano.wuxi.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lansano.wuxi.baida.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Picks a province, a city and a district from the lists in assets/city.json; sure hands the three
 * names to the listener, each button closes.
 */
public class CityDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

	public interface SureListener {
		void onSure(String province, String city, String area);
	}

	private SureListener listener;
	private JSONArray provinces;
	private ListView provinceView;
	private ListView cityView;
	private ListView districtView;
	private int province = 0;
	private int city = 0;
	private int district = 0;

	public CityDialog(Context context, SureListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.city_choose_dialog);
		try {
			InputStream in = getContext().getAssets().open("city.json");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads the asset in 4096-byte chunks until read returns -1, then decodes the whole
			// file as UTF-8 at once, so a multi-byte character split across two chunks is still
			// decoded correctly.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			provinces = new JSONArray(out.toString("UTF-8"));
		} catch (Exception e) {
			// If city.json cannot be opened or parsed, creating the dialog stops with an
			// IllegalStateException.
			throw new IllegalStateException(e);
		}
		provinceView = (ListView) findViewById(R.id.province);
		cityView = (ListView) findViewById(R.id.city);
		districtView = (ListView) findViewById(R.id.district);
		for (ListView view : new ListView[] { provinceView, cityView, districtView }) {
			view.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			view.setOnItemClickListener(this);
		}
		findViewById(R.id.sure).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
		fill(provinceView, provinces, 0);
	}

	/** Shows the names of the array in the list, picks the row and fills the lists below it. */
	private void fill(ListView view, JSONArray array, int row) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			// Provinces and cities are objects with a name field, while district entries are plain
			// strings; each entry is shown by its name when it is an object and as its own text
			// otherwise.
			names.add(array.optJSONObject(i) != null ? array.optJSONObject(i).optString("name") : array.optString(i));
		}
		view.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_single_choice, names));
		view.setItemChecked(row, true);
		if (view == provinceView) {
			province = row;
			// For example, picking province row 3 sets province to 3 and refills the cities with
			// row 0 picked, which in turn refills the districts of that first city.
			fill(cityView, cities(), 0);
		} else if (view == cityView) {
			city = row;
			fill(districtView, districts(), 0);
		} else {
			district = row;
		}
	}

	private JSONArray cities() {
		return provinces.optJSONObject(province).optJSONArray("city");
	}

	private JSONArray districts() {
		return cities().optJSONObject(city).optJSONArray("area");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		fill((ListView) parent, parent == provinceView ? provinces : parent == cityView ? cities() : districts(), position);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() == R.id.sure && listener != null) {
			listener.onSure(provinces.optJSONObject(province).optString("name"),
					cities().optJSONObject(city).optString("name"), districts().optString(district));
		}
	}
}
