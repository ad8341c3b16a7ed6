/*
 * A dialog fragment for choosing temperature scale, 12- or 24-hour time, date format, and units
 * for wind speed, pressure and precipitation. onCreateView binds the views, then loadSettings
 * copies stored preferences into the working fields and labels. The toggles and the picker dialogs
 * opened from onClick change only those fields and labels. Nothing is stored until Done calls
 * saveSettings, which writes each value, refreshes widgets and the shared stores, and closes
 * through the activity's back action. Since onResume reloads stored values, unsaved choices are
 * replaced whenever the fragment resumes.
 */
package braritia.accuwaether.weatherforecast.weatherlive.custom;

import braritia.accuwaether.weatherforecast.weatherlive.AppConfig;
import braritia.accuwaether.weatherforecast.weatherlive.R;
import braritia.accuwaether.weatherforecast.weatherlive.utils.BannerAds;
import braritia.accuwaether.weatherforecast.weatherlive.utils.DateFormats;
import braritia.accuwaether.weatherforecast.weatherlive.utils.NotificationController;
import braritia.accuwaether.weatherforecast.weatherlive.utils.WeatherUtils;
import braritia.accuwaether.weatherforecast.weatherlive.database.PreferenceHelper;
import braritia.accuwaether.weatherforecast.weatherlive.models.Precipitation;
import braritia.accuwaether.weatherforecast.weatherlive.models.Pressure;
import braritia.accuwaether.weatherforecast.weatherlive.models.WindSpeed;
import braritia.accuwaether.weatherforecast.weatherlive.weather.WeatherShared;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class UnitSettingsDialog extends android.support.v4.app.DialogFragment implements View.OnClickListener {

    /**
     * Working copies of the settings; the toggles and pickers edit them, and only saveSettings
     * writes them back.
     */
    boolean fahrenheitEnabled = false;
    boolean use12HourFormat = false;
    /**
     * Empty or "SYSTEM_DATE_FORMAT" means the system format; any other value is one of
     * DateFormats.PATTERNS.
     */
    String dateFormat = "";
    String windSpeedUnit = "";
    String pressureUnit = "";
    String precipitationUnit = "";
    private Context context;

    private View rootView;

    private ToggleButton temperatureToggle;

    private ToggleButton timeFormatToggle;

    private TextView dateFormatText;

    private TextView pressureFormatText;
    private TextView precipitationFormatText;

    private TextView distanceFormatText;

    private TextView precipitationText;

    private View distanceRow;
    private View pressureRow;
    private View precipitationRow;
    private View dateRow;
    private View doneButton;
    /**
     * Picker labels, built on the first open of each picker and reused after that.
     */
    private List<String> windSpeedList;
    private List<String> pressureList;
    private List<String> precipitationList;


    public static UnitSettingsDialog newInstance() {
        Bundle args = new Bundle();

        UnitSettingsDialog fragment = new UnitSettingsDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Taken before super.onCreate; bindViews and loadSettings read it, so they need onCreate
        // to have run first.
        context = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_unit_settings, container, false);

        // bindViews must run first, because loadSettings writes into the toggles and texts that
        // bindViews looks up.
        bindViews();
        loadSettings();

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return rootView;
    }

    private void bindViews() {
        temperatureToggle = rootView.findViewById(R.id.tg_temperature);
        timeFormatToggle = rootView.findViewById(R.id.tg_time_format);

        dateFormatText = rootView.findViewById(R.id.tv_date_format);
        pressureFormatText = rootView.findViewById(R.id.tv_pressure_format);
        precipitationFormatText = rootView.findViewById(R.id.tv_precipitation_format);

        precipitationText = rootView.findViewById(R.id.tv_precipitation);

        distanceFormatText = rootView.findViewById(R.id.tv_distance_format);

        distanceRow = rootView.findViewById(R.id.rl_distance_format);
        pressureRow = rootView.findViewById(R.id.rl_pressure_format);
        precipitationRow = rootView.findViewById(R.id.rl_precipitation_format);
        dateRow = rootView.findViewById(R.id.rl_date_format);
        doneButton = rootView.findViewById(R.id.btn_done);

        dateRow.setOnClickListener(this);
        distanceRow.setOnClickListener(this);
        pressureRow.setOnClickListener(this);
        precipitationRow.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        // These listeners are registered before loadSettings calls setChecked, so the programmatic
        // setChecked also runs them, writing the loaded value back into the same field.
        temperatureToggle.setOnCheckedChangeListener((buttonView, isChecked) -> fahrenheitEnabled = isChecked);

        timeFormatToggle.setOnCheckedChangeListener((buttonView, isChecked) -> use12HourFormat = isChecked);

        // Removes every colon from the label, so a label such as "Precipitation:" becomes
        // "Precipitation".
        precipitationText.setText(context.getString(R.string.details_weather_precipitation).replaceAll(":", ""));
        // The banner is shown only when ads are enabled and the shared ad object has been set.
        if (AppConfig.SHOW_ADS && WeatherShared.adWeek != null) {
            BannerAds.showBanner((LinearLayout) rootView.findViewById(R.id.ll_banner_dialog), WeatherShared.adWeek);
        }
    }

    private void loadSettings() {
        // Booleans are stored as strings, and parseBoolean gives false for null or anything but
        // "true" (ignoring case), so a missing key leaves both toggles off.
        use12HourFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
        fahrenheitEnabled = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));

        dateFormat = SharedPreference.getString(context, "DATE_FORMAT", "");
        // Defaults apply when nothing is stored: Kmh, mbar and mm.
        windSpeedUnit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        pressureUnit = SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString());
        precipitationUnit = SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString());

        timeFormatToggle.setChecked(use12HourFormat);
        temperatureToggle.setChecked(fahrenheitEnabled);

        // An empty pattern or "SYSTEM_DATE_FORMAT" (any case) shows the system label; otherwise
        // today's date is rendered in the stored pattern as a sample.
        dateFormatText.setText(dateFormat.isEmpty()
                || dateFormat.equalsIgnoreCase("SYSTEM_DATE_FORMAT") ?
                context.getString(R.string.lbl_system) :
                UtilsLib.getDateTime(System.currentTimeMillis(), dateFormat));

        // valueOf needs the stored string to match an enum constant name exactly, and throws
        // IllegalArgumentException otherwise.
        distanceFormatText.setText(WeatherUtils.getUnitLabel(context, WindSpeed.valueOf(windSpeedUnit)));

        pressureFormatText.setText(WeatherUtils.getUnitLabel(context, Pressure.valueOf(pressureUnit)));

        precipitationFormatText.setText(WeatherUtils.getUnitLabel(context, Precipitation.valueOf(precipitationUnit)));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Display dialog in center of screen
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Copying the current attributes first keeps every window setting except the three
        // overridden below.
        params.copyFrom(getDialog().getWindow().getAttributes());
        // Full screen width, with the height fitted to the content.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(params);
        // Runs on every resume, so the controls always show the stored values, not unsaved edits.
        loadSettings();
    }

    /**
     * Each value is written before the refresh that follows it, so that refresh reads the new
     * value. updateWidgets runs after each boolean is written.
     */
    private void saveSettings() {

        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", String.valueOf(fahrenheitEnabled), getActivity());
        WeatherUtils.updateWidgets(getContext());
        WeatherShared.hourForecastStore.refresh();

        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", String.valueOf(use12HourFormat), getActivity());
        WeatherUtils.updateWidgets(getContext());
        WeatherShared.dayForecastStore.refreshTimeFormat();

        // The ongoing notification is rebuilt only when its preference is "true", and only after
        // both boolean settings have been written.
        if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION_ONGOING", getActivity())))
            NotificationController.updateNotification(getActivity());

        SharedPreference.setString(getActivity(), "DATE_FORMAT", dateFormat);
        WeatherShared.dayForecastStore.refresh();

        SharedPreference.setString(getActivity(), "WIND_SPEED_UNIT", windSpeedUnit);
        WeatherShared.currentWeatherStore.refresh();

        SharedPreference.setString(getActivity(), "PRESSURE_UNIT", pressureUnit);
        WeatherShared.alertStore.refresh();

        SharedPreference.setString(getActivity(), "PRECIPITATION_UNIT", precipitationUnit);
        WeatherShared.settingsStore.refresh();

        // Closes the dialog through the activity's back handling once everything is stored.
        getActivity().onBackPressed();
    }

    /**
     * Renders today's date with the device's date-format setting; if that setting is empty, it
     * falls back to the locale's medium date format.
     */
    private String getCurrentDateString() {
        String systemPattern = Settings.System.getString(getContext().getContentResolver(),
                Settings.System.DATE_FORMAT);
        java.text.DateFormat format = TextUtils.isEmpty(systemPattern)
                ? DateFormat.getMediumDateFormat(getContext().getApplicationContext())
                : new SimpleDateFormat(systemPattern);
        return format.format(System.currentTimeMillis()).trim();
    }

    private void showDateFormatDialog() {
        List<String> dateList = new ArrayList<>();
        int index = 0;
        // Entry 0 is the system format; each pattern follows as a sample date with the pattern
        // itself in parentheses.
        dateList.add(getCurrentDateString() + " (" + getContext().getString(R.string.lbl_system) + ")");
        for (int i = 0; i < DateFormats.PATTERNS.length; i++) {
            dateList.add(UtilsLib.getDateTime(System.currentTimeMillis(), DateFormats.PATTERNS[i]) + " (" + DateFormats.PATTERNS[i] + ")");
        }

        // Position 0 is the system format, so stored patterns are offset by one
        for (int i = 0; i < DateFormats.PATTERNS.length; i++) {

            // Example: if dateFormat equals PATTERNS[2], index becomes 3. An empty or system value
            // matches nothing, so index stays 0 and the system entry is preselected.
            if (dateFormat.equals(DateFormats.PATTERNS[i])) {
                index = i + 1;
            }
        }

        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_choose_date_format)
                .items(dateList).itemsCallbackSingleChoice(index, (dialog, view, which, text) -> {
            // which is the list position, so a pattern is found at which - 1; for example,
            // position 3 picks PATTERNS[2].
            if (which == 0) {
                dateFormat = "SYSTEM_DATE_FORMAT";
                // Only the field and label change here; the choice is stored only when Done is
                // pressed.
                dateFormatText.setText(getContext().getString(R.string.lbl_system));
            } else {
                dateFormat = DateFormats.PATTERNS[which - 1];
                dateFormatText.setText(UtilsLib.getDateTime(System.currentTimeMillis(), dateFormat));
            }
            return true;
        }).negativeText(R.string.button_cancel).build().show();
    }

    private void showWindSpeedDialog() {
        if (windSpeedList == null)
            windSpeedList = WindSpeed.getList(context);

        int index = 0;
        // The preselected position follows values() order, while the callback maps positions by
        // the fixed order Mph, Kmh, Ms, Knot, Fts, so values(), getList and this mapping must list
        // the units in the same order. An unmatched unit leaves position 0 preselected.
        for (int i = 0; i < WindSpeed.values().length; i++) {
            if (windSpeedUnit.equals(WindSpeed.values()[i].toString()))
                index = i;
        }

        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_choose_wind_speed_unit)
                .items(windSpeedList).itemsCallbackSingleChoice(index, (dialog, view, which, text) -> {
            // A position above 4 matches no branch and leaves the unit unchanged.
            if (which == 0) {
                windSpeedUnit = WindSpeed.Mph.toString();
                distanceFormatText.setText(WeatherUtils.getUnitLabel(context, WindSpeed.Mph));

            } else if (which == 1) {
                windSpeedUnit = WindSpeed.Kmh.toString();
                distanceFormatText.setText(WeatherUtils.getUnitLabel(context, WindSpeed.Kmh));

            } else if (which == 2) {
                windSpeedUnit = WindSpeed.Ms.toString();
                distanceFormatText.setText(WeatherUtils.getUnitLabel(context, WindSpeed.Ms));

            } else if (which == 3) {
                windSpeedUnit = WindSpeed.Knot.toString();
                distanceFormatText.setText(WeatherUtils.getUnitLabel(context, WindSpeed.Knot));

            } else if (which == 4) {
                windSpeedUnit = WindSpeed.Fts.toString();
                distanceFormatText.setText(WeatherUtils.getUnitLabel(context, WindSpeed.Fts));

            }
            return true;
        }).negativeText(R.string.button_cancel).build().show();
    }

    private void showPressureDialog() {
        if (pressureList == null)
            pressureList = Pressure.getList(context);

        int index = 0;
        // The same ordering rule applies here, with mmHg, inHg, hPa, mbar as positions 0 to 3.
        for (int i = 0; i < Pressure.values().length; i++) {
            if (pressureUnit.equals(Pressure.values()[i].toString())) {
                index = i;
            }
        }

        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_choose_pressure_unit)
                .items(pressureList).itemsCallbackSingleChoice(index, (dialog, view, which, text) -> {
            if (which == 0) {
                pressureUnit = Pressure.mmHg.toString();
                pressureFormatText.setText(WeatherUtils.getUnitLabel(context, Pressure.mmHg));

            } else if (which == 1) {
                pressureUnit = Pressure.inHg.toString();
                pressureFormatText.setText(WeatherUtils.getUnitLabel(context, Pressure.inHg));

            } else if (which == 2) {
                pressureUnit = Pressure.hPa.toString();
                pressureFormatText.setText(WeatherUtils.getUnitLabel(context, Pressure.hPa));

            } else if (which == 3) {
                pressureUnit = Pressure.mbar.toString();
                pressureFormatText.setText(WeatherUtils.getUnitLabel(context, Pressure.mbar));

            }
            return true;
        }).negativeText(R.string.button_cancel).build().show();
    }

    private void showPrecipitationDialog() {
        if (precipitationList == null)
            precipitationList = Precipitation.getList(context);

        int index = 0;
        // The same ordering rule applies here, with mm at position 0 and in at position 1.
        for (int i = 0; i < Precipitation.values().length; i++) {
            if (precipitationUnit.equals(Precipitation.values()[i].toString())) {
                index = i;
            }
        }

        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_choose_precipitation_unit)
                .items(precipitationList).itemsCallbackSingleChoice(index, (dialog, view, which, text) -> {
            if (which == 0) {
                precipitationUnit = Precipitation.mm.toString();
                precipitationFormatText.setText(WeatherUtils.getUnitLabel(context, Precipitation.mm));

            } else if (which == 1) {
                precipitationUnit = Precipitation.in.toString();
                precipitationFormatText.setText(WeatherUtils.getUnitLabel(context, Precipitation.in));

            }
            return true;
        }).negativeText(R.string.button_cancel).build().show();
    }


    @Override
    public void onClick(View v) {
        // Only the five views registered in bindViews send clicks here. Done saves, and each row
        // opens its picker.
        switch (v.getId()) {
            case R.id.btn_done:
                saveSettings();
                break;
            case R.id.rl_date_format:
                showDateFormatDialog();
                break;
            case R.id.rl_distance_format:
                showWindSpeedDialog();
                break;
            case R.id.rl_precipitation_format:
                showPrecipitationDialog();
                break;
            case R.id.rl_pressure_format:
                showPressureDialog();
                break;

        }
    }
}
