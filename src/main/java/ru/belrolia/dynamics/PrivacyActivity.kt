/*
 * Adds no behaviour of its own; EnterActivity launches it for policy agreement.
 */
package ru.belrolia.dynamics

class PrivacyActivity : PrivacyActivityNoHistory() {

}
