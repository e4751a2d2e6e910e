/*
 * Builds the app's HTTP stack and hands out presenters for Dagger. provideRetrofit wires an OkHttp
 * client that adds the stored token to requests, a Gson converter and an RxJava 2 adapter, and its
 * scope makes the component build it once. Each presenter method is unscoped, so every injection
 * gets a fresh presenter, which the screen then attaches to its view and to that Retrofit.
 */
package com.weldaza.app.app;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.weldaza.app.addprofileInfo.contract.AddProfileInfoContract;
import com.weldaza.app.addprofileInfo.presenter.AddProfileInfoPresenter;
import com.weldaza.app.creategroup.contract.CreateGroupContract;
import com.weldaza.app.creategroup.presenter.CreateGroupPresenter;
import com.weldaza.app.joinuser.contract.JoinedUsersContract;
import com.weldaza.app.joinuser.presenter.JoinedUsersPresenter;
import com.weldaza.app.main.contract.MainContract;
import com.weldaza.app.main.presenter.MainPresenter;
import com.weldaza.app.notifications.contract.NotificationsContract;
import com.weldaza.app.notifications.presenter.NotificationsPresenter;
import com.weldaza.app.scanqr.contract.ScanQrCodeContract;
import com.weldaza.app.scanqr.presenter.ScanQrCodePresenter;
import com.weldaza.app.signin.contract.SignInContract;
import com.weldaza.app.signin.presenter.SignInPresenter;
import com.weldaza.app.utils.PreferenceUtils;
import com.weldaza.app.wallethistory.contract.WalletHistoryContract;
import com.weldaza.app.wallethistory.presenter.WalletHistoryPresenter;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/** Provides the app's one Retrofit and a new presenter for each screen that asks for one. */
@Module
public class AppModule {

    /**
     * Retrofit needs the base address to end in a slash; the API's relative paths resolve below
     * it.
     */
    public static final String BASE_URL = "https://app.example/api/v2/";

    /**
     * The application, used as the context for the preferences that the interceptor reads.
     */
    private final EverIdApp app;

    public AppModule(EverIdApp app) {
        this.app = app;
    }

    @Provides
    @Singleton
    Retrofit provideRetrofit() {
        // Created once along with the client, yet the token is read anew on each request, so a
        // token stored after login is sent from the next request on.
        PreferenceUtils preferenceUtils = new PreferenceUtils(app);
        // Every call but login carries the stored auth token.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request.Builder request = chain.request().newBuilder();
            String token = preferenceUtils.getAuthToken();
            // With no stored token the request goes out without the header.
            if (token != null) {
                request.header("Authorization", token);
            }
            return chain.proceed(request.build());
        }).build();
        // The naming policy maps a Kotlin property such as userProfileName to the JSON key
        // user_profile_name; the RxJava adapter lets API methods return Single, which
        // BasePresenter.request subscribes to.
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * Unscoped, like the other presenter providers, so two screens never share a presenter or its
     * single attached view.
     */
    @Provides
    SignInContract.Presenter provideSignInPresenter() {
        return new SignInPresenter();
    }

    @Provides
    MainContract.Presenter provideMainPresenter() {
        return new MainPresenter();
    }

    @Provides
    WalletHistoryContract.Presenter provideWalletHistoryPresenter() {
        return new WalletHistoryPresenter();
    }

    @Provides
    JoinedUsersContract.Presenter provideJoinedUsersPresenter() {
        return new JoinedUsersPresenter();
    }

    @Provides
    CreateGroupContract.Presenter provideCreateGroupPresenter() {
        return new CreateGroupPresenter();
    }

    @Provides
    AddProfileInfoContract.Presenter provideAddProfileInfoPresenter() {
        return new AddProfileInfoPresenter();
    }

    @Provides
    ScanQrCodeContract.Presenter provideScanQrCodePresenter() {
        return new ScanQrCodePresenter();
    }

    @Provides
    NotificationsContract.Presenter provideNotificationsPresenter() {
        return new NotificationsPresenter();
    }
}
