/*
 * A base screen that creates its message handler before the subclass hooks run, offers helpers
 * that start other screens with extras built from parallel key and value arrays, and on destroy
 * clears pending messages and, unless turned off, closes the shared database.
 */
package com.cyvanix.framework.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.cyvanix.framework.database.TJDataBaseHelper;
import com.cyvanix.framework.utils.BaseHandler;

import java.io.Serializable;

/**
 * Activity whose onCreate runs the hooks in order: onInitValues, onInitView (sets the layout),
 * onLoadData. Messages sent to handler reach onHandleMessage on the main thread.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private BaseActivity activity;
    private Context context;
    private BaseHandler handler;
    /** When true the shared database is closed as this screen is destroyed. */
    private boolean autoDestroyDB = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The self references and the handler are set before the hooks, so getActivity, getContext
        // and getHandler already work inside onInitValues, onInitView and onLoadData.
        activity = this;
        context = this;
        handler = new BaseHandler(msg -> {
            onHandleMessage(msg, msg.what, msg.obj);
            return true;
        });
        onInitValues(savedInstanceState);
        onInitView();
        onLoadData();
    }

    protected void onInitValues(Bundle savedInstanceState) {
    }

    protected abstract void onInitView();

    protected abstract void onLoadData();

    protected void onHandleMessage(Message msg, int what, Object object) {
    }

    public BaseHandler getHandler() {
        return handler;
    }

    public BaseActivity getActivity() {
        return activity;
    }

    public Context getContext() {
        return context;
    }

    public boolean isAutoDestroyDB() {
        return autoDestroyDB;
    }

    public void setAutoDestroyDB(boolean autoDestroyDB) {
        this.autoDestroyDB = autoDestroyDB;
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void startActivityAndFinish(Class<?> cls) {
        startActivity(cls);
        finish();
    }

    public void startActivityAndFinish(Class<?> cls, String[] keys, Object... values) {
        startActivity(buildIntent(cls, keys, values));
        finish();
    }

    public void startActivityForResult(Class<?> cls, int requestCode, String[] keys, Object... values) {
        startActivityForResult(buildIntent(cls, keys, values), requestCode);
    }

    /** Sets the result code and closes the screen. */
    public void finish(int resultCode) {
        setResult(resultCode);
        finish();
    }

    public int getColorById(int id) {
        return ContextCompat.getColor(this, id);
    }

    public String getStringById(int id) {
        return getString(id);
    }

    /** keys[i] names values[i]. */
    private Intent buildIntent(Class<?> cls, String[] keys, Object[] values) {
        Intent intent = new Intent(this, cls);
        // The loop stops at the shorter array: three keys with two values put two extras, and
        // values without keys are dropped.
        for (int i = 0; i < keys.length && i < values.length; i++) {
            Object v = values[i];
            // Types are tried in order and the first match picks the putExtra overload; String[]
            // comes before Serializable so arrays keep their String[] overload, and a null or an
            // unlisted type adds no extra.
            if (v instanceof Integer) intent.putExtra(keys[i], (int) (Integer) v);
            else if (v instanceof Boolean) intent.putExtra(keys[i], (boolean) (Boolean) v);
            else if (v instanceof Long) intent.putExtra(keys[i], (long) (Long) v);
            else if (v instanceof Float) intent.putExtra(keys[i], (float) (Float) v);
            else if (v instanceof Double) intent.putExtra(keys[i], (double) (Double) v);
            else if (v instanceof String) intent.putExtra(keys[i], (String) v);
            else if (v instanceof String[]) intent.putExtra(keys[i], (String[]) v);
            else if (v instanceof Parcelable) intent.putExtra(keys[i], (Parcelable) v);
            else if (v instanceof Serializable) intent.putExtra(keys[i], (Serializable) v);
        }
        return intent;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token clears every pending callback and message, so onHandleMessage is not
        // reached after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        // The database helper is shared, so destroying one screen closes it for all; a later
        // TJDataBaseHelper.create opens it again, and screens that must keep it open call
        // setAutoDestroyDB(false).
        if (autoDestroyDB) {
            TJDataBaseHelper.destroy();
        }
    }
}
