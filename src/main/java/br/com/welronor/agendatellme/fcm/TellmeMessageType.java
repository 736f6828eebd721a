package br.com.welronor.agendatellme.fcm;

/**
 * Push types; a push gives its type as an ordinal.
 */
public enum TellmeMessageType {
    /**
     * Order matters: each ordinal is the number a push gives, so new types go last.
     */
    Message, InfoMessage
}
