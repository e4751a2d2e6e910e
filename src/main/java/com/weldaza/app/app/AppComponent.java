/*
 * Dagger component that fills the @Inject fields of each listed screen from AppModule; EverIdApp
 * builds one at startup, and the screens call inject on it before attaching their presenters.
 */
package com.weldaza.app.app;

import com.weldaza.app.addprofileInfo.AddProfileInfoActivity;
import com.weldaza.app.creategroup.CreateGroupActivity;
import com.weldaza.app.home.HomeFragment;
import com.weldaza.app.joinuser.JoinUsersActivity;
import com.weldaza.app.main.MainActivity;
import com.weldaza.app.meeting.MeetingFragment;
import com.weldaza.app.notifications.NotificationsFragment;
import com.weldaza.app.scanqr.ScanQrCodeActivity;
import com.weldaza.app.signin.SignInActivity;
import com.weldaza.app.wallethistory.WalletHistoryActivity;

import javax.inject.Singleton;

import dagger.Component;

@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {

    void inject(SignInActivity activity);

    void inject(MainActivity activity);

    void inject(HomeFragment fragment);

    void inject(WalletHistoryActivity fragment);

    void inject(JoinUsersActivity activity);

    void inject(CreateGroupActivity activity);

    void inject(MeetingFragment fragment);

    void inject(AddProfileInfoActivity activity);

    void inject(ScanQrCodeActivity activity);

    void inject(NotificationsFragment fragment);
}
