package br.com.welronor.agendatellme.entities;

/**
 * Author roles; the API gives them as ordinals.
 */
public enum UserRoleId {
    /**
     * Order matters: each ordinal is the API's value, so reordering changes meaning.
     */
    Undefined, Teacher, Coordinator, Director, StudentContact
}
