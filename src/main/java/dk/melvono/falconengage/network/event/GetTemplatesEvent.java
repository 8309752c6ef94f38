/*
 * Event that pairs a list of templates with the enum value saying which list it is; both are set
 * after construction.
 */
package dk.melvono.falconengage.network.event;

import dk.melvono.falconengage.models.Template;

import java.util.ArrayList;

/**
 * Templates loaded from the server; the type tells which list they are.
 */
public class GetTemplatesEvent {

    private TemplateType templateType;
    /**
     * The wildcard lets a list of any Template subtype be stored; readers get Template elements
     * but cannot add to the list.
     */
    private ArrayList<? extends Template> templates;

    public TemplateType getTemplateType() {
        return templateType;
    }

    public void setTemplateType(TemplateType templateType) {
        this.templateType = templateType;
    }

    public ArrayList<? extends Template> getTemplates() {
        return templates;
    }

    public void setTemplates(ArrayList<? extends Template> templates) {
        this.templates = templates;
    }

    public enum TemplateType {
        FALCON, WHATSAPP
    }
}
