/*
 * Shows a fixed array of language names as a single-choice list and keeps the choice in the
 * default SharedPreferences under "LANGUAGE". Each bind reads the stored choice to pick the radio
 * image. A click stores that row's language and calls notifyDataSetChanged, so every visible row
 * rebinds against the new value.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvetix.voicenotification.R;

public class LanguageAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;

	private String selectedLanguage;
	String[] languages;
	
	public LanguageAdapter(Context context, String[] languages) {
		this.languages=languages;
		this.context = context;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	}

	public String getLanguage(int position) {
		return languages[position];
	}

	@Override
	public int getCount() {
		return languages.length;
	}

	@Override
	public Object getItem(int i) {
		return getLanguage(i);
	}

	@Override
	public long getItemId(int i) {
		// The array index doubles as the item id.
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LanguageViewHolder holder;
		if (convertView == null) {
			convertView =  inflater.inflate(R.layout.pelvetix_language_item, null);
			holder = new LanguageViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (LanguageViewHolder) convertView.getTag();
		}
		
		holder.languageName.setText(languages[position]);
		
		// This is re-read on every bind into a field that all click listeners share, so a listener
		// compares against the value seen at the most recent bind.
		selectedLanguage=PrefsHelper.getString("LANGUAGE", context);
		
	if(selectedLanguage.equals(languages[position])){
		holder.radioButton.setImageResource(R.drawable.radio_check);
		
		}else{
		holder.radioButton.setImageResource(R.drawable.radio_uncheck);
		
		}
		// Set a click listener on the item layout
	
		holder.languageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The image set here lasts only until the put and notifyDataSetChanged below
				// rebind every row from the stored value. Clicking the already selected row just
				// stores the same language again.
				if(!selectedLanguage.equals(languages[position])){
					
				holder.radioButton.setImageResource(R.drawable.radio_check);
				
				}else{
				holder.radioButton.setImageResource(R.drawable.radio_uncheck);
				
				}
					
				PrefsHelper.putString("LANGUAGE", languages[position], context);
					notifyDataSetChanged();
			}
		});
		

		return convertView;
	}

	public static class LanguageViewHolder {

		public TextView languageName;
		private final RelativeLayout languageLayout;
		private final ImageView radioButton;

		public LanguageViewHolder(View view) {

			languageName = (TextView) view.findViewById(R.id.txtFont);
			languageLayout = (RelativeLayout) view.findViewById(R.id.language_layout);
			radioButton = (ImageView) view.findViewById(R.id.img_rb);

		}
	}

}
