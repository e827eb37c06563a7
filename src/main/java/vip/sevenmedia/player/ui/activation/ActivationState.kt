/*
 * Names the five states the activation screen can be in, starting with LOADING.
 */
package vip.sevenmedia.player.ui.activation

enum class ActivationState { LOADING, NEED_PLAYLIST, EXPIRED, BLOCKED, ERROR }
