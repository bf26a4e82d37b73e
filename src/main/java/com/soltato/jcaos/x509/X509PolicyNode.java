package com.soltato.jcaos.x509;

import java.util.ArrayList;

/**
 * 
 * A node of the policy tree used in the certification path validation process.
 *
 */
public class X509PolicyNode {
    /**
     * depth and validPolicy are set at construction; expected policies and children can only be
     * added to, never removed.
     */
    int depth;
    String validPolicy;
    ArrayList expectedPolicies;
    X509PolicyNode parent;
    ArrayList children;

    /**
     * 
     * Constructor.
     * 
     * @param depth
     * The depth of this node.
     * 
     * @param validPolicy
     * Valid CP OID of this node.
     * 
     */
    protected X509PolicyNode(int depth, String validPolicy) {
        this.depth = depth;
        this.validPolicy = validPolicy;
        expectedPolicies = new ArrayList();
        children = new ArrayList();
    }

    /**
     * Register a CP OID expected at this node.
     * 
     * @param policyOID
     * Expected CP OID.
     * 
     */
    protected void addExpectedPolicy(String policyOID) {
        expectedPolicies.add(policyOID);
    }

    /**
     * Set the parent node.
     * 
     * @param parent
     * Parent node.
     * 
     */
    protected void setParent(X509PolicyNode parent) {
        this.parent = parent;
    }

    /**
     * Add a child node.
     * 
     * @param child
     * Child node.
     * 
     */
    protected void addChild(X509PolicyNode child) {
        children.add(child);
    }

    /**
     * Get the depth of the current node.
     * 
     * @return
     * Depth of current node.
     */
    public int getDepth() {
        return depth;
    }

    /**
     * Get the validPolicy value of the current node.
     * 
     * @return
     * validPolicy of current node.
     */
    public String getValidPolicy() {
        return validPolicy;
    }

    /**
     * Get the expected policy list of the current node.
     * 
     * @return
     * List of expected CP OIDs.
     */
    public ArrayList getExpectedPolicy() {
        // The live list is returned, so changes made by the caller change this node.
        return expectedPolicies;
    }

    /**
     * Get the parent node of the current node.
     *  
     * @return
     * Parent of the current node.
     */
    public X509PolicyNode getParent() {
        return parent;
    }

    /**
     * Get the child nodes of the current node.
     * 
     * @return
     * List of child nodes.
     */
    public ArrayList getChildren() {
        // The live child list is returned, not a copy.
        return children;
    }
}
