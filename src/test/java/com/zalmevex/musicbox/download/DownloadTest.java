/*
 * End-to-end test of one download: DownloadManager queues a track and starts DownloadService, the
 * test runs that start on a service it built, and the audio from the StandIns server ends up in a
 * file and a TRACKS row. The modes the manager's listener reports are collected to tell when each
 * stage is reached.
 */
package com.zalmevex.musicbox.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;

import com.zalmevex.musicbox.Wait;
import com.zalmevex.musicbox.database.DatabaseHelper;
import com.zalmevex.musicbox.model.AppPaths;
import com.zalmevex.musicbox.model.HeaderMap;
import com.zalmevex.musicbox.services.DownloadService;
import com.zalmevex.musicbox.stub.StandIns;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	@Test
	public void queuedTrackBecomesAFileAndALibraryRow() throws Exception {
		StandIns standIns = StandIns.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
			// A bind to DownloadService now gets this controller's binder, so the manager talks to
			// the service the test drives.
			shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
					service.get().onBind(null));
			List<Integer> modes = new ArrayList<>();
			DownloadManager manager = new DownloadManager(app);
			// This tag comes back as the userid column of the saved row.
			manager.setTag("u1");
			manager.setListener((mode, arg1, arg2, data) -> modes.add(mode));
			HeaderMap track = new HeaderMap();
			for (String[] field : new String[][] { { "id", "t1" }, { "title", "Morning Light" }, { "imagetype", "A" },
					{ "downloadurl", "http://musicservice.example/media/audio/t1.wav" }, { "dwn_type", "" }, { "parenttitle", "Sunrise" } }) {
				track.setString(field[0], field[1]);
			}
			manager.enqueueDownload(track);
			Intent started = shadowOf(app).getNextStartedService();
			// Other services may be started first, so started intents are skipped until one names
			// DownloadService.
			while (!DownloadService.class.getName().equals(started.getComponent().getClassName())) {
				started = shadowOf(app).getNextStartedService();
			}
			// The command is run only after mode 3 arrives.
			Wait.until(() -> modes.contains(3));
			// Delivers the intent the manager sent to onStartCommand, with start id 1.
			service.withIntent(started).startCommand(0, 1);
			Wait.until(() -> modes.contains(5));
			assertTrue(modes.containsAll(List.of(4, 7)));

			// The file name is the title with its space removed, then an underscore and the id:
			// Morning Light and t1 give MorningLight_t1.
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(AppPaths.directory + "MorningLight_t1")));
			HeaderMap saved = (HeaderMap) in.readObject();
			in.close();
			// The bytes kept under data must equal the file the server served for t1.wav.
			assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/audio.wav")), (byte[]) saved.getObject("data"));
			Cursor row = new DatabaseHelper(app).getReadableDatabase().rawQuery("SELECT title, userid FROM TRACKS WHERE id = 't1'", null);
			assertTrue(row.moveToFirst());
			assertEquals("Morning Light", row.getString(0));
			assertEquals("u1", row.getString(1));
			row.close();
			// Nothing is left queued after the download.
			assertEquals(0, manager.store.getPendingCount());
		} finally {
			standIns.stop();
		}
	}
}
