/*
 * Sets the music stream to the intent's taskValue with the system volume UI shown, then passes the
 * stored volume rows through VolumeCard.getFilterList to VolumeCard.execute.
 */
package com.dalrafen.timetask.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.dalrafen.timetask.db.DBService;
import com.dalrafen.timetask.db.Detail;
import com.dalrafen.timetask.weight.VolumeCard;

public class ExecuteVolumeTask extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int value = (Integer) intent.getExtras().get("taskValue");
		System.out.println("设置音量了"+value);
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// The value is used as given, so it must already be on the stream's scale, such as the 0
		// to 15 level ReceiverTask stores.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, AudioManager.FLAG_SHOW_UI);
		VolumeCard.execute(context, VolumeCard.getFilterList(DBService.getInstance(context).getDetailsByType(Detail.TYPE_VOLUME), null));
	}

}
