package br.com.welronor.agendatellme.entities;

/**
 * One entry of the school's menu, as "v2/Menu" answers it.
 */
public class MobileMenuEntry {
    public int functionalityId;
    public String label;
    public int iconId;
    public String resource;
    /**
     * Drives the badge on the home grid, which is hidden at 0.
     */
    public int uncheckCount;
}
