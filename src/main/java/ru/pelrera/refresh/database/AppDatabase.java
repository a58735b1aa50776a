package ru.pelrera.refresh.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import ru.pelrera.refresh.model.User;
import ru.pelrera.refresh.model.upsu.Banner;
import ru.pelrera.refresh.model.upsu.CartOrder;
import ru.pelrera.refresh.model.upsu.Favorite;
import ru.pelrera.refresh.model.upsu.Notification;
import ru.pelrera.refresh.model.upsu.Story;

/**
 * The app's local database: the signed-in user, the cart, favourites, notifications and the
 * cached banners and stories. Its implementation is AppDatabase_Impl.
 */
@Database(entities = {User.class, Notification.class, CartOrder.class, Favorite.class, Banner.class, Story.class},
        version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract UserDao userDao();

    public abstract NotificationDao notificationDao();

    public abstract CartDao cartDao();

    public abstract FavoriteDao favoriteDao();

    public abstract BannerDao bannerDao();

    public abstract StoryDao storyDao();
}
