/*
 * IntentService that translates a shared text on its worker thread and posts the result as a
 * notification. onHandleIntent looks the text up synchronously and builds a title from the text
 * and the language pair. It fills the body with the found phrases and meanings, or with a
 * not-found string. Tapping the notification re-sends the text to MainGlosbeDictionaryActivity
 * with its parent stack.
 */
package com.teltalin.mobile.glosbedictionary;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.teltalin.mobile.glosbedictionary.model.Meaning;
import com.teltalin.mobile.glosbedictionary.model.PhraseAndMeanings;
import com.teltalin.mobile.glosbedictionary.model.PhraseDetails;
import com.teltalin.mobile.glosbedictionary.util.InfrastructureUtil;

import org.apache.commons.lang.StringUtils;

public class QuickTranslationService extends IntentService {

	public QuickTranslationService() {
		super(QuickTranslationService.class.getName());
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The service may be started before any activity has set up the shared state.
		InfrastructureUtil.init(this);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String textParam = intent.getStringExtra(Intent.EXTRA_TEXT);
		// Blank or missing text ends the intent with no notification.
		if (!StringUtils.isBlank(textParam)) {
			// The blocking call is acceptable here because IntentService runs onHandleIntent off
			// the main thread.
			PhraseDetails details = GlosbeService.getInstance().getPhraseDetailsSync(textParam);

			Bitmap icon = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.glosbe_notification_icon_with_text);

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
					.setSmallIcon(R.drawable.glosbe_notification_icon)
					.setLargeIcon(icon)
					.setContentTitle(
							textParam
							+ ": "
							+ InfrastructureUtil.getFromLanguage().getLocalName()
							+ " - " + InfrastructureUtil.getDestLanguage().getLocalName());

			// A null result, a null list and an empty list all give the not-found text.
			if (details == null || details.getTranslations() == null || details.getTranslations().isEmpty()) {
				mBuilder.setContentText(InfrastructureUtil.getLocalizedString(R.string.Not_found));
			} else {
				// The body is the phrases joined by ", ", a line break, then all meanings joined
				// by ", ". Null entries and the literal "null" text are skipped, so phrases A and
				// "null" with meanings x and y give "A\nx, y".
				StringBuilder phrasesBuilder = new StringBuilder();
				StringBuilder meaningsBuilder = new StringBuilder();
				for (PhraseAndMeanings pm : details.getTranslations()) {
					if (pm.getText() != null && !"null".equals(pm.getText())) {
						if (phrasesBuilder.length() > 0) {
							phrasesBuilder.append(", ");
						}
						phrasesBuilder.append(pm.getText());
					}
					for (Meaning m : pm.getMeanings()) {
						if (m.getText() != null && !"null".equals(m.getText())) {
							if (meaningsBuilder.length() > 0) {
								meaningsBuilder.append(", ");
							}
							meaningsBuilder.append(m.getText());
						}
					}
				}
				mBuilder.setContentText(phrasesBuilder.toString() + "\n"
						+ meaningsBuilder.toString());
			}

			Intent resultIntent = new Intent(this, MainGlosbeDictionaryActivity.class);
			resultIntent.setType("text/plain");
			resultIntent.setAction(Intent.ACTION_SEND);
			resultIntent.putExtra(Intent.EXTRA_TEXT, textParam);

			TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

			stackBuilder.addParentStack(MainGlosbeDictionaryActivity.class);

			stackBuilder.addNextIntent(resultIntent);
			// The request code is the text's hash, like the notification id, so each text keeps its
			// own pending intent; FLAG_UPDATE_CURRENT only refreshes the one of the same text.
			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(textParam.hashCode(), PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(resultPendingIntent);
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			Notification n = mBuilder.build();
			n.flags |= Notification.FLAG_AUTO_CANCEL;
			// Using the text's hash as the id makes a repeated lookup of the same text replace its
			// earlier notification; auto-cancel removes the notification once it is tapped.
			mNotificationManager.notify(textParam.hashCode(), n);
		}
	}

}
