/*
 * Wraps a list of Attachment values in one object.
 */
package ru.belrolia.dynamics.model

data class Attachments (val attachments: List<Attachment>)
