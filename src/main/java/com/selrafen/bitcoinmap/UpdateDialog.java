/*
 * Shows a progress dialog while the data file downloads in the background, then hands the text to
 * DataStore. onCreateDialog starts UpdateTask at once; doInBackground posts the request, reads the
 * body line by line while moving the bar, and returns the text or null. onPostExecute stores the
 * text and closes the dialog with a toast telling success or failure, and onDestroy cancels the
 * task. The bar and the task are fields because the task's methods and onDestroy reach them.
 */
package com.selrafen.bitcoinmap;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateDialog extends DialogFragment
{
	ProgressBar mProgressBar;
	UpdateTask mUpdateTask;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		            
		View view = inflater.inflate(R.layout.updatedialog, null);
		builder.setView(view);
				  
        mProgressBar = view.findViewById(R.id.updateProgressBar);
        // The bar counts percent, from 0 to 100.
        mProgressBar.setMax(100);
        mProgressBar.setProgress(0);

        mUpdateTask = new UpdateTask();
        // The download starts as soon as the dialog is built, with no separate start button.
        mUpdateTask.execute("");
        
        builder.setNegativeButton(getResources().getText(R.string.updatedialog_cancel), 
        		new DialogInterface.OnClickListener() 
        {
			public void onClick(DialogInterface dialog, int id) 
			{
				UpdateDialog.this.getDialog().cancel();
			}
		});

        return builder.create();
    }

    /**
     * The download's end needs the dialog and its activity, so a dialog that is cancelled or goes
     * with its activity drops its download.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // cancel(true) interrupts the worker and keeps onPostExecute from running, so nothing is
        // stored after the dialog is gone.
        mUpdateTask.cancel(true);
    }
    
    
    private class UpdateTask extends AsyncTask<String, Void, String>
    {
    	@Override
    	protected void onPreExecute()
    	{
    		
    	}
    	 
    	@Override
    	protected void onProgressUpdate(Void... unused)
    	{
    		
    	}
    	 
    	@Override
    	protected String doInBackground(String... strings)
    	{
    		try
    		{
    			// The request is a POST with no body.
    			HttpClient httpClient = new DefaultHttpClient();
    			// pref_key_data_url can point the download at another server; the code's URL is the default.
    			HttpPost request = new HttpPost(PreferenceManager.getDefaultSharedPreferences(getActivity())
    					.getString("pref_key_data_url", "https://maps-data.example/bitcoinmap/bitcoin.json"));
    			// Any network or protocol failure here lands in the catch blocks below.
    			HttpResponse response = httpClient.execute(request);
    			// An error answer is no data either.
    			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
    				return null;
    			HttpEntity entity = response.getEntity();
    			InputStream is = entity.getContent();
    			// loaded counts characters of each line without its line break, while total is the
    			// entity's length, so the bar is an estimate: 300 read of 1200 gives 25.
    			long total = entity.getContentLength();
    			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
    			StringBuilder sb = new StringBuilder();
    			String line = null;
    			long loaded = 0;
    			while ((line = reader.readLine()) != null) 
    			{
    				// Lines are joined without separators, so the stored text carries no line
    				// breaks.
    				sb.append(line);
    				loaded += line.length();
    				mProgressBar.setProgress((int)(loaded*100/total));
    			}
    			is.close();
    			return sb.toString();
    		} 
    		catch (UnsupportedEncodingException e) 
    		{
    			e.printStackTrace();
    		} 
    		catch (ClientProtocolException e) 
    		{
    			e.printStackTrace();
    		} 
    		catch (IOException e) 
    		{
    			e.printStackTrace();
    		} 
    		catch(Exception e)
    		{
    			Log.e("Buffer Error", "Error converting result " + e.toString());
    		}
    		// Any failure yields null, which onPostExecute reports without storing.
    		return null;
    	}
    	 
    	@Override
    	protected void onPostExecute(String response)
    	{
    		// The dialog is cancelled both after a successful store and after an IOException or a
    		// failed download, which keep the stored data. Only the toast text differs.
    		try
    		{
    			// A null result is turned into an IOException so it shares the failure path below.
    			if (response == null)
    				throw new IOException("Download failed");
    			DataStore.get(getActivity()).store(response);
    			Toast.makeText(getActivity(), 
    					UpdateDialog.this.getActivity().getResources().getText(R.string.updatedialog_done), 
    					Toast.LENGTH_LONG).show();
    			UpdateDialog.this.getDialog().cancel();
    		}
    		catch (IOException e)
    		{
    			UpdateDialog.this.getDialog().cancel();
    			Toast.makeText(getActivity(), 
    					UpdateDialog.this.getActivity().getResources().getText(R.string.updatedialog_ioerr), 
    					Toast.LENGTH_LONG).show();
    		}
    	}
    }
}
