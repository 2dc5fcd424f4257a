/*
 * Builds the detail dialog for one map item: its title, description, icon and distance line, plus
 * buttons to bookmark it, start navigation, share it, call it or open its website. onCreateDialog
 * fills every view once from the item and position given to the constructor, and each click
 * listener reads the same item when pressed. The bookmark star follows BookmarksStore, which is
 * asked again on every press, so the store stays the source of truth for the toggle.
 */
package com.selrafen.bitcoinmap;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.model.LatLng;
import com.selrafen.bitcoinmap.bookmarks.BookmarksStore;

public class MapItemDialog extends DialogFragment
{
	/**
	 * The shown item and the viewer's position are fixed by the constructor and read by every
	 * listener below.
	 */
	MapItem mMapItem;
    LatLng mCurrentPosition;
    
    /**
     * currentPosition is the viewer's position, used only for the distance line. It may be null,
     * and then the distance text is left empty.
     */
    public MapItemDialog(MapItem mapItem, LatLng currentPosition)
    {
    	mMapItem = mapItem;
        mCurrentPosition = currentPosition;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		            
		View view = inflater.inflate(R.layout.mapitemdialog, null);
		builder.setView(view);
		TextView title = view.findViewById(R.id.itemTitle);
        TextView dist = view.findViewById(R.id.itemDistance);
        TextView desc = view.findViewById(R.id.itemDescription);
        ImageView icon = view.findViewById(R.id.itemIcon);
        Button call = view.findViewById(R.id.itemCall);
        Button siteButton = view.findViewById(R.id.itemSite);     
        Button directions = view.findViewById(R.id.itemDirections);
        Button share = view.findViewById(R.id.itemShare);     
        final ImageButton save = view.findViewById(R.id.itemSave);
        
        title.setText(Utils.toCamelCase(mMapItem.Title));
        // Descriptions shorter than four characters hide the field so a blank or near-empty text
        // takes no space; a length of 3 is hidden, a length of 4 is shown.
        if (mMapItem.Description.length()<4)
        	desc.setVisibility(View.GONE);
        else
        	desc.setText(mMapItem.Description);
        icon.setImageResource(mMapItem.Icon);
        
        // The star is set on only when the item is already bookmarked; otherwise the view keeps
        // the image the layout gives it.
        if (BookmarksStore.get(getActivity()).isBookmark(mMapItem))
        	save.setImageResource(android.R.drawable.btn_star_big_on);
        
        save.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View arg0) {
				// The store is asked on each press instead of caching a flag, so the toggle
				// matches the store even if the bookmark changed elsewhere; the return keeps the
				// add from running right after a removal.
				if (BookmarksStore.get(getActivity()).isBookmark(mMapItem))
				{
					BookmarksStore.get(getActivity()).remove(mMapItem);
					save.setImageResource(android.R.drawable.btn_star_big_off);
					return;
				}
					
				BookmarksStore.get(getActivity()).add(mMapItem);
				save.setImageResource(android.R.drawable.btn_star_big_on);
			}
        });

        directions.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View arg0) {
					 Intent intentMap = new Intent(Intent.ACTION_VIEW);
	                  // The navigation URI carries the raw coordinates joined by a comma, as in
	                  // q=45.5,9.2.
	                  intentMap.setData(Uri.parse("google.navigation:q="+mMapItem.Position.latitude+","+
	                         mMapItem.Position.longitude));
	                   startActivity(intentMap);
				}
        });
        
        share.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View arg0) {
					// The shared text is the title, the description and a maps search link built
					// from the coordinates, while the subject carries the title alone.
					String shareBody = mMapItem.Title + ": " +mMapItem.Description+" "+
										"https://www.google.com/maps/search/"+mMapItem.Position.latitude
										+","+mMapItem.Position.longitude;
					 Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            		 sharingIntent.setType("text/plain");
            		 sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mMapItem.Title);
            		 sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            		 // createChooser lets the user pick the app that receives the text.
            		 startActivity(Intent.createChooser(sharingIntent, getResources().getText(R.string.misc_sharevia )));
				}
        });

        // An empty telephone hides the call button, and no listener is attached in that case.
        if (mMapItem.Telephone.equalsIgnoreCase(""))
        	call.setVisibility(View.GONE);
        else
        	call.setOnClickListener(new Button.OnClickListener(){
  				public void onClick(View arg0) {
  					String phone = "tel:"+mMapItem.Telephone;
  					// ACTION_CALL places the call directly, which Android allows only with the
  					// CALL_PHONE permission.
  					Intent intent = new Intent(Intent.ACTION_CALL);
  					intent.setData(Uri.parse(phone));
  					startActivity(intent);
  				}
          });

        if (mMapItem.Website.equalsIgnoreCase(""))
        	siteButton.setVisibility(View.GONE);
        else
        	siteButton.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View arg0) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// The website string is used as the URI just as stored.
					intent.setData(Uri.parse(mMapItem.Website));
					startActivity(intent);
				}
        });

        if (mCurrentPosition==null)
			dist.setText("");
		else
		{
        double distance = mMapItem.distFrom(mCurrentPosition);    		
        // Distance is in metres: above 5000 shows whole kilometres (7432 gives 7km), above 1000
        // shows two decimals (2346.8 gives 2.34km), and anything else shows whole metres (812.6
        // gives 812m).
        if (distance>5000)
        	dist.setText((int)Math.floor(distance/1000)+"km "+getResources().getText(R.string.misc_away));
        else if (distance>1000)
        	// kilometres truncated to two decimals
        	dist.setText((Math.floor(distance/1000*100)/100)+"km "+getResources().getText(R.string.misc_away));
        else
        	dist.setText((int)Math.floor(distance)+"m "+getResources().getText(R.string.misc_away));
		}
		// The close button only cancels the dialog; nothing is saved by it.
		builder.setNegativeButton(getResources().getText(R.string.misc_close), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					MapItemDialog.this.getDialog().cancel();
				}
		});

        return builder.create();
    }
}
