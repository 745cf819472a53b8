package com.example.data.preferences

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import java.security.MessageDigest
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

private val Context.dataStore by preferencesDataStore(name = "glass_vault_v2")

class AppPreferences(private val context: Context) {

    private object Keys {
        val DARK_MODE: Preferences.Key<Boolean> = booleanPreferencesKey("dark_mode")
        val HAS_SET_THEME: Preferences.Key<Boolean> = booleanPreferencesKey("has_set_theme")
        val PIN_HASH: Preferences.Key<String> = stringPreferencesKey("pin_hash")
        val REQUIRE_PIN_ON_PLAYER_UNLOCK: Preferences.Key<Boolean> =
            booleanPreferencesKey("require_pin_on_player_unlock")
    }

    /** Emits null until a theme has been chosen. */
    val isDarkMode: Flow<Boolean?> =
        context.dataStore.data.map { if (it[Keys.HAS_SET_THEME] == true) it[Keys.DARK_MODE] else null }

    /** Whether a PIN is configured. */
    val hasPinConfigured: Flow<Boolean> =
        context.dataStore.data.map { !it[Keys.PIN_HASH].isNullOrEmpty() }

    /** Whether a PIN is required to unlock the player; false when never set. */
    val requirePinToUnlockPlayer: Flow<Boolean> =
        context.dataStore.data.map { it[Keys.REQUIRE_PIN_ON_PLAYER_UNLOCK] ?: false }

    suspend fun setDarkMode(dark: Boolean) {
        context.dataStore.edit {
            it[Keys.HAS_SET_THEME] = true
            it[Keys.DARK_MODE] = dark
        }
    }

    /**
     * Sets/overwrites the PIN. The PIN is only ever stored as a
     * salted SHA-256 hash — never in plaintext.
     */
    suspend fun setPin(pin: String) {
        val hash = hashPin(pin)
        context.dataStore.edit { it[Keys.PIN_HASH] = hash }
    }

    /** Clears any configured PIN and also turns off player-unlock PIN usage. */
    suspend fun clearPin() {
        context.dataStore.edit {
            it.remove(Keys.PIN_HASH)
            it[Keys.REQUIRE_PIN_ON_PLAYER_UNLOCK] = false
        }
    }

    /** Verifies a candidate PIN against the stored hash. */
    suspend fun verifyPin(pin: String): Boolean {
        val stored = context.dataStore.data.first()[Keys.PIN_HASH] ?: return false
        return stored == hashPin(pin)
    }

    suspend fun setRequirePinToUnlockPlayer(required: Boolean) {
        context.dataStore.edit { it[Keys.REQUIRE_PIN_ON_PLAYER_UNLOCK] = required }
    }

    /**
     * Salted SHA-256 hash as lowercase hex. The salt is a fixed app-level
     * constant so identical PINs always produce the same hash.
     */
    private fun hashPin(pin: String): String {
        val salted = "glassvault_pin_salt_v1::$pin"
        val digest = MessageDigest.getInstance("SHA-256").digest(salted.toByteArray())
        return digest.joinToString("") { "%02x".format(it) }
    }
}
