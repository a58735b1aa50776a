/*
 * Checks the stored StoryDao_Impl against the app database: stories are inserted out of order, and
 * a LiveData observer must see them newest first and follow later deletes and inserts. Room's task
 * executor is swapped before each test so disk work and main-thread posts run inline, making every
 * emission arrive before the next statement.
 */
package ru.pelrera.refresh.database;

import static org.junit.Assert.assertEquals;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.arch.core.executor.TaskExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.pelrera.refresh.base.App;
import ru.pelrera.refresh.model.upsu.Story;

/**
 * The checked-in StoryDao_Impl in App's database; Room's background work runs inline.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryDaoTest {

    @Before
    public void runRoomInline() {
        // isMainThread returning true lets observeForever be called from the test thread, and
        // running both kinds of task inline makes query results arrive synchronously.
        ArchTaskExecutor.getInstance().setDelegate(new TaskExecutor() {
            @Override
            public void executeOnDiskIO(Runnable runnable) {
                runnable.run();
            }

            @Override
            public void postToMainThread(Runnable runnable) {
                runnable.run();
            }

            @Override
            public boolean isMainThread() {
                return true;
            }
        });
    }

    @After
    public void restoreRoomThreads() {
        // Setting the delegate to null puts back the default executor so other tests get Room's
        // usual threads.
        ArchTaskExecutor.getInstance().setDelegate(null);
    }

    private static List<Long> timestamps(List<Story> stories) {
        List<Long> result = new ArrayList<>();
        for (Story story : stories) result.add(story.getTimestamp());
        return result;
    }

    @Test
    public void storiesComeNewestFirstAndFollowTheTable() {
        StoryDao dao = App.getDataBase().storyDao();
        // Inserted as 100, 300, 200 so that sorted output differs from insertion order.
        dao.insert(Arrays.asList(new Story(100, "p1", "u1"), new Story(300, "p3", "u3"), new Story(200, "p2", "u2")));
        List<List<Story>> seen = new ArrayList<>();
        // Records every emission; only the last one reflects the table's current state.
        dao.getAllAsync().observeForever(seen::add);

        assertEquals(Arrays.asList(300L, 200L, 100L), timestamps(seen.get(seen.size() - 1)));

        dao.deleteAll();
        dao.insert(Collections.singletonList(new Story(50, "p0", "u0")));
        List<Story> last = seen.get(seen.size() - 1);
        // After deleteAll and one insert, the latest emission holds only the new story, so the
        // query follows table changes.
        assertEquals(Collections.singletonList(50L), timestamps(last));
        assertEquals("u0", last.get(0).getUrl());
    }
}
