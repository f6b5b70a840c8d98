// Stand-in for Jenkins core's hudson.model.PageDecorator: contributes a footer.jelly to every page.
package hudson.model;

public abstract class PageDecorator {}
