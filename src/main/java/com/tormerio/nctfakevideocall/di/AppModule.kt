/*
 * Hilt singleton module that builds, from the application context, one app-private
 * SharedPreferences file named PREFERENCES_NAME and one UiHelper.
 */
package com.tormerio.nctfakevideocall.di

import android.content.Context
import android.content.SharedPreferences
import com.tormerio.nctfakevideocall.util.UiHelper
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    /**
     * Tests write their ad settings into this same file through this constant.
     */
    const val PREFERENCES_NAME = "nctfakevideocall"

    @Provides
    @Singleton
    fun provideSharedPreferences(@ApplicationContext context: Context): SharedPreferences =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    @Provides
    @Singleton
    fun provideUiHelper(@ApplicationContext context: Context) = UiHelper(context)
}
