/*
 * Two places an assistant launch can go: SYSTEM or IN_APP.
 */
package io.github.talrolix.femto.data.display

enum class AssistantLaunchSetting {
    SYSTEM, IN_APP,
}
