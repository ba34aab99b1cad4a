package ru.ralnerel.reborn.util.registration;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.QipRebornApplication;

/**
 * Country codes info
 * 
 */
public class CountryCodes {

    /**
     * Preference key of the saved default country code
     *
     * It is checked first by {@link #getActualCountry}.
     */
    public static final String SAVED_COUNTRY_CODE = "SavedCountryCode";

    /**
     * Codes of countries
     */
    private static final ArrayList<CountryCode> mCodes = new ArrayList<CountryCode>();

    static {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader( new InputStreamReader( QipRebornApplication.getInstance().getAssets().open(
                    QipRebornApplication.getInstance().getText( R.string.rb_actual_country_codes_asset ).toString() ) ) );
            mCodes.clear();
            while( reader.ready() ) {
                final String line = reader.readLine();
                if( line.startsWith( "//" ) )
                    continue;

                final String[] params = line.split( ";" );
                final CountryCode code = new CountryCode( params[0], Integer.parseInt( params[1] ), params[2],
                        Integer.parseInt( params[3] ) );
                mCodes.add( code );
            }
        } catch( Exception e ) {
            mCodes.clear();
            e.printStackTrace();
        } finally {
            if( reader != null )
                try { reader.close(); } catch( Exception e ) { e.printStackTrace(); }
        }
    }

    /**
     * Set the default country code. Will be saved in the default shared preferences
     *
     * @param code index of the customized default country in the list
     * @param context current context
     */
    public static final void setDefaultCountryCode(int code, Context context){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(SAVED_COUNTRY_CODE, code);
        editor.commit();
    }

    /**
     * Get actual country when the app runs first time.
     *
     * If customized default code was set with {@link #setDefaultCountryCode}, it is being used.
     * Otherwise, the application tries to detect it with {@link Locale}.
     *
     * The last fallback is the index of the first country.
     *
     * @return country index
     */
    public static final int getActualCountry(Context context) {
        // Check if there is customized default code set in preferences
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        int code = settings.getInt(CountryCodes.SAVED_COUNTRY_CODE, 0);
        if(code>0 && code < mCodes.size()) return code;

        // Try to get the default locale
        final String system = Locale.getDefault().getCountry().toLowerCase( Locale.US );
        for( int i = 0; i < mCodes.size(); i++ )
            if( system.startsWith( mCodes.get( i ).mISO ) )
                return i;

        // use the first
        return 0;
    }

    /**
     * Get prefix of selected country
     * @param index selected country index from spinner
     */
    public static final String getPrefix( int index ) {
        return "+" + mCodes.get( index ).mCode;
    }

    /**
     * Country code
     * 
     */
    public static class CountryCode {
        /**
         * ISO code
         */
        public final String mISO;

        /**
         * MCC
         */
        public final int mMCC;

        /**
         * Country
         */
        public final String mCountry;

        /**
         * Code
         */
        public final int mCode;

        /**
         * Creates object
         * @param iso ISO code
         * @param mcc mcc code
         * @param country readable name of country
         * @param code phone code for mobile numbers
         */
        public CountryCode( String iso, int mcc, String country, int code ) {
            super();
            mISO = iso;
            mMCC = mcc;
            mCountry = country;
            mCode = code;
        }

    }

    /**
     * Country codes adapter
     * 
     */
    public static class CodesAdapter extends BaseAdapter {

        /**
         * Context of owner
         */
        private final Context mContext;

        /**
         * Create
         * @param context owner context
         */
        public CodesAdapter( Context context ) {
            super();
            mContext = context;
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getCount()
         */
        @Override
        public int getCount() {
            return mCodes.size();
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getItem(int)
         */
        @Override
        public CountryCode getItem( int index ) {
            return mCodes.get( index );
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getItemId(int)
         */
        @Override
        public long getItemId( int index ) {
            return index;
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView( int position, View convertView, ViewGroup parent ) {
            TextView label = (TextView) convertView;
            if( label == null ) {
                label = new TextView( mContext );
                label.setTextSize( TypedValue.COMPLEX_UNIT_SP, 16 );
                final TypedValue value = new TypedValue();
                mContext.getTheme().resolveAttribute( R.attr.qipSpinnerLabelColor, value, true );
                label.setTextColor( value.data );
                final int px = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_SP, 8, QipRebornApplication.getInstance().getResources().getDisplayMetrics() );
                label.setPadding( px, px, px, px );
            }
            label.setText( getItem( position ).mCountry );

            return label;
        }

    }

}
